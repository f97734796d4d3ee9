/*
 * Tests the OCR page. On start it recognizes the image stored as the selected file and exposes the
 * results in RecognizedElementsViewModel as b.a_2 elements; their c() values are compared with
 * expected words and their d() values with Rects. Results go to a JSON cache file named by
 * CacheFiles. A later start reads that file, and a file that cannot be parsed is recognized again.
 * Further tests cover an image with no text, the bounding-box check box in both layouts, and
 * ImageUtils's EXIF reading and rotation.
 */
package com.garrilio.ocrdict;

import static com.garrilio.ocrdict.AppTestSupport.copyResource;
import static com.garrilio.ocrdict.AppTestSupport.page;
import static com.garrilio.ocrdict.AppTestSupport.start;
import static com.garrilio.ocrdict.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.media.ExifInterface;

import androidx.databinding.DataBindingUtil;


import com.garrilio.ocrdict.databinding.PhotoBinding;
import com.garrilio.ocrdict.databinding.PhotoCardBinding;
import com.garrilio.ocrdict.databinding.PhotoLayoutBinding;
import com.garrilio.ocrdict.util.AppPreferences;
import com.garrilio.ocrdict.util.CacheFiles;
import com.garrilio.ocrdict.util.ImageUtils;
import com.garrilio.ocrdict.viewmodel.RecognizedElementsViewModel;
import com.google.firebase.d.b.h.b;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OcrPageTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Starts the app, waits until the view model holds elements, and returns them.
     */
    private List<b.a_2> elementsAfterStart() {
        MainActivity activity = start().get();
        RecognizedElementsViewModel model = AppTestSupport.recognized(activity);
        waitFor(() -> model.getElements() != null);
        return model.getElements();
    }

    private static List<String> texts(List<b.a_2> elements) {
        List<String> texts = new ArrayList<>();
        for (b.a_2 element : elements) {
            texts.add(element.c());
        }
        return texts;
    }

    @Test
    public void recognizesTheWordsOfTheLastChosenImageWithTheirBoxes() throws Exception {
        String path = copyResource("words.png");
        AppPreferences.setSelectedFileUri(app, path);
        List<b.a_2> elements = elementsAfterStart();
        assertEquals(List.of("HELLO", "WORLD", "GOOD", "MORNING"), texts(elements));
        Rect hello = elements.get(0).d();
        // The first Rect only has to enclose the region from (60, 60) to (200, 80).
        assertTrue(hello.left < 60 && hello.top < 60 && hello.right > 200 && hello.bottom > 80);
    }

    @Test
    public void aSecondLoadReadsTheCacheAndABadCacheIsRecognizedAgain() throws Exception {
        String path = copyResource("words.png");
        AppPreferences.setSelectedFileUri(app, path);
        // The cache file's location is derived from the image path.
        File cache = CacheFiles.getCacheFile(app, path);
        elementsAfterStart();
        // The cache is written in the background. A complete array ends with "]", so waiting for
        // that avoids reading a half-written file.
        waitFor(() -> readable(cache).endsWith("]"));
        assertTrue(readable(cache).contains("\"text\":\"MORNING\""));

        // A hand-written one-element cache comes back exactly as written, which shows the second
        // start read the file rather than recognizing again.
        Files.writeString(cache.toPath(), "[{\"text\":\"CACHED\",\"left\":1,\"top\":2,\"right\":3,\"bottom\":4}]");
        List<b.a_2> cached = elementsAfterStart();
        assertEquals(List.of("CACHED"), texts(cached));
        assertEquals(new Rect(1, 2, 3, 4), cached.get(0).d());

        // Text that is not JSON makes the next start recognize the image again and rewrite the
        // cache.
        Files.writeString(cache.toPath(), "not json");
        assertEquals(List.of("HELLO", "WORLD", "GOOD", "MORNING"), texts(elementsAfterStart()));
        waitFor(() -> readable(cache).endsWith("]"));
    }

    /**
     * A missing or unreadable file gives "", so waitFor keeps polling.
     */
    private static String readable(File file) {
        try {
            return file.exists() ? Files.readString(file.toPath()) : "";
        } catch (java.io.IOException e) {
            return "";
        }
    }

    @Test
    public void anImageWithoutTextToastsAndCachesNothing() {
        // This test sets no selected file. Recognition finds no text, toasts, and leaves the cache
        // directory empty.
        start();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("No text found", ShadowToast.getTextOfLatestToast());
        assertEquals(0, app.getCacheDir().list().length);
    }

    @Test
    public void boundingBoxCheckBoxFollowsItsPreferenceInBothOrientations() {
        PhotoBinding portrait = DataBindingUtil.getBinding(page(start().get(), OcrFragment.class).getView());
        assertTrue(portrait instanceof PhotoLayoutBinding);
        // Portrait uses PhotoLayoutBinding with the check box on; clicking it turns the preference
        // off.
        assertTrue(portrait.photoCheckBox.isChecked());
        portrait.photoCheckBox.performClick();
        assertFalse(AppPreferences.isBoundingBoxEnabled(app));

        // The landscape qualifier makes the next start inflate PhotoCardBinding. Its check box
        // reads the preference saved by the earlier click.
        RuntimeEnvironment.setQualifiers("+land");
        PhotoBinding landscape = DataBindingUtil.getBinding(page(start().get(), OcrFragment.class).getView());
        assertTrue(landscape instanceof PhotoCardBinding);
        assertFalse(landscape.photoCheckBox.isChecked());
    }

    @Test
    public void jpegOrientationIsReadFromExifAndTurnsTheBitmap() throws Exception {
        File jpeg = new File(app.getFilesDir(), "turned.jpg");
        // A 40 by 20 JPEG without an orientation tag gives degree 0.
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        assertEquals(0, ImageUtils.getJpegDegree(jpeg.getPath()));
        ExifInterface exif = new ExifInterface(jpeg.getPath());
        // Writing the ROTATE_90 tag makes getJpegDegree return 90.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        assertEquals(90, ImageUtils.getJpegDegree(jpeg.getPath()));

        // A 90-degree turn swaps the sides: 40 by 20 becomes 20 wide and 40 high.
        Bitmap turned = ImageUtils.rotateBitmap(BitmapFactory.decodeFile(jpeg.getPath()), 90);
        assertEquals(20, turned.getWidth());
        assertEquals(40, turned.getHeight());
    }
}
