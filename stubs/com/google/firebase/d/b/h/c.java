/*
 * Stand-in for the on-device text recognizer (its model is not served by any registry). It writes
 * the bitmap as a PNG, runs Debian's tesseract ("tesseract IN stdout tsv") on it and builds blocks,
 * lines and elements with their boxes from the word rows that tesseract prints.
 */
package com.google.firebase.d.b.h;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.google.android.gms.internal.g.dt;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class c {
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();

    /** Recognizes the image in the background; listeners without an executor run on the main thread. */
    public Task<b> a(com.google.firebase.d.b.c.a_2 image) {
        Bitmap bitmap = image.a();
        return Tasks.call(EXECUTOR, () -> recognize(bitmap));
    }

    private static b recognize(Bitmap bitmap) throws IOException, InterruptedException {
        File png = File.createTempFile("ocr", ".png");
        try {
            try (OutputStream os = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            }
            Process process = new ProcessBuilder("tesseract", png.getAbsolutePath(), "stdout", "tsv")
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            List<String> rows = new ArrayList<>();
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                for (String row; (row = reader.readLine()) != null; ) {
                    rows.add(row);
                }
            }
            if (process.waitFor() != 0) {
                throw new IOException("tesseract exited with " + process.exitValue());
            }
            return parse(rows);
        } finally {
            png.delete();
        }
    }

    /** Word rows (level 5) are grouped into lines by page, block, paragraph and line number, and lines into blocks. */
    private static b parse(List<String> rows) {
        Map<String, List<b.b_2>> blocks = new LinkedHashMap<>();
        Map<String, List<b.a_2>> lines = new LinkedHashMap<>();
        for (String row : rows) {
            String[] f = row.split("\t", 12);
            if (f.length < 12 || !"5".equals(f[0]) || f[11].trim().isEmpty()) {
                continue;
            }
            String blockKey = f[1] + "/" + f[2];
            String lineKey = blockKey + "/" + f[3] + "/" + f[4];
            List<b.a_2> line = lines.get(lineKey);
            if (line == null) {
                line = new ArrayList<>();
                lines.put(lineKey, line);
                blocks.computeIfAbsent(blockKey, k -> new ArrayList<>()).add(new b.b_2(line));
            }
            int left = Integer.parseInt(f[6]);
            int top = Integer.parseInt(f[7]);
            List<d> languages = new ArrayList<>(1);
            languages.add(d.a(new dt("en")));
            line.add(new b.a_2(f[11].trim(), new Rect(left, top, left + Integer.parseInt(f[8]),
                    top + Integer.parseInt(f[9])), languages, Float.parseFloat(f[10]) / 100f));
        }
        List<b.d> result = new ArrayList<>();
        for (List<b.b_2> block : blocks.values()) {
            result.add(new b.d(block));
        }
        return new b(result);
    }
}
