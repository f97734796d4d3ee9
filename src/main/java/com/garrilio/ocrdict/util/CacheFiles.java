package com.garrilio.ocrdict.util;

import android.content.Context;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 缓存文件管理器
 */
public class CacheFiles {

    /**
     * The file name is the hex digest of the image path inside the app cache directory. A null
     * context, null path or missing algorithm gives null.
     */
    public static File getCacheFile(Context context, String path) {
        if (context != null && path != null) {
            String fileName = md5Hex(path);
            if (fileName == null) return null;
            return new File(context.getCacheDir(), fileName);
        }
        return null;
    }

    public static String md5Hex(String word) {
        byte[] bytes;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the digest depends on that encoding.
            digest.update(word.getBytes());
            bytes = digest.digest();
            StringBuilder sb = new StringBuilder();
            for (byte aByte : bytes) {
                sb.append(Integer.toHexString(aByte & 0xFF));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }
}
