/*
 * Turns a content, file or document URI into a file-system path, and names timestamped files.
 * getPath sends KitKat and later devices to getPathFromDocument and queries the _data column
 * directly on older ones. getPathFromDocument tries three sources in order: a direct content
 * query, the file URI's own path, then document lookups for media, downloads and external storage.
 * Each later step runs only while the path is still null. A null result means no path was found,
 * and callers must handle it.
 */
package com.garrilio.ocrdict.util;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Helper class to get the file path from its URI, and to create timestamped files.
 */
public class UriPathResolver {
    private static final String TAG = "UriPathResolver";

    /**
     * Produces prefix_yyyyMMdd_HHmmss followed by the suffix inside imageFolder. For example,
     * prefix IMG and suffix .jpg give IMG_ then date_time then .jpg. The file is only named here,
     * not created on disk.
     */
    public static File createTimestampedFile(File imageFolder, String prefix, String suffix) {
        // 文件名：前缀_时间戳后缀
        long ts = System.currentTimeMillis();
        String timestamp = formatTimestamp(ts);
        StringBuilder sb = new StringBuilder(prefix);
        sb.append("_").append(timestamp).append(suffix);
        String fileName = sb.toString();
        return new File(imageFolder, fileName);
    }

    private static String formatTimestamp(long timestampMills) {
        Date date = new Date(timestampMills);
        // Uses the default time zone and locale. A new formatter on each call avoids sharing
        // SimpleDateFormat, which is not thread-safe.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        return sdf.format(date);
    }

    /**
     * 查询内容提供商返回的 _data 列。
     */
    private static String queryDataColumn(ContentResolver resolver, Uri contentUri, String selection, String[] selectionArgs) {
        // A null projection returns all columns, so _data is included whenever the provider has
        // it.
        Cursor cursor = resolver.query(contentUri, null, selection, selectionArgs, null);
        String path = null;
        try {
            // Check that the cursor exists and move to the first row:
            if (cursor != null && cursor.moveToFirst()) {
                if (contentUri == MediaStore.Images.Media.EXTERNAL_CONTENT_URI) {
                } else if (contentUri == MediaStore.Audio.Media.EXTERNAL_CONTENT_URI) {
                } else if (contentUri == MediaStore.Video.Media.EXTERNAL_CONTENT_URI) {
                }
                // 如果列存在已知文件的图片内容提供商路径，将返回其值。
                int column_index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                // -1 means the provider has no _data column, and the path stays null.
                if (column_index != -1) {
                    path = cursor.getString(column_index);
                }
            }
        } finally {
            // Closing in finally releases the cursor even if reading a column throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        return path;
    }

    @SuppressLint("NewApi")
    public static String getPath(Context context, Uri uri) {
        // Document URIs exist only from KitKat on. Older devices go straight to the column query.
        if (isKitKatOrLater()) {
            return getPathFromDocument(context, uri);
        } else {
            return queryDataColumn(context.getContentResolver(), uri, null, null);
        }
    }

    private static boolean isKitKatOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    private static boolean isContentUri(Uri uri) {
        if (uri != null) {
            String scheme = uri.getScheme();
            // The scheme comparison ignores case, and a null scheme gives false.
            return "content".equalsIgnoreCase(scheme);
        }
        return false;
    }

    /**
     * @param authority 要判断的URI authority
     * @return 如果是外部存储提供商的authority，返回true。否则，false。
     */
    private static boolean isExternalStorageDocument(String authority) {
        return "com.android.externalstorage.documents".equals(authority);
    }

    private static String getPathFromDocument(Context context, Uri uri) {
        String selectedImagePath = null;
        if (null == context || null == uri) {
            return null;
        }
        // A provider may refuse the query with a SecurityException. It is printed and the
        // fallbacks below still run.
        try {
            if (isContentUri(uri)) {
                // For this photos authority, the last path segment is used as the path without any
                // query.
                if (isGooglePhotosUri(uri.getAuthority())) {
                    selectedImagePath = uri.getLastPathSegment();
                } else {
                    selectedImagePath = queryDataColumn(context.getContentResolver(), uri, null, null);
                }
            }
        } catch (SecurityException err) {
            err.printStackTrace();
        }
        // A file URI already carries its path.
        if (selectedImagePath == null && isFileUri(uri)) {
            selectedImagePath = uri.getPath();
        }

        // 尝试手动方式。
        if (selectedImagePath == null && isDocumentUri(context, uri)) {
            // Document ids take the form type:id for media and volume:relative-path for external
            // storage.
            final String docId = DocumentsContract.getDocumentId(uri);
            final String authority = uri.getAuthority();
            if (isMediaDocument(authority)) {
                String[] split = docId.split(":");
                // An id that does not split into exactly two parts leaves the path null.
                if (split.length == 2) {
                    String type = split[0];
                    String id = split[1];
                    // Unknown types fall back to the images table.
                    Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    if ("image".equals(type)) {
                        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    } else if ("video".equals(type)) {
                        contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    } else if ("audio".equals(type)) {
                        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    }

                    String selection = "_id = ?";
                    // For example, docId image:42 queries the images table with _id = 42.
                    selectedImagePath = queryDataColumn(context.getContentResolver(), contentUri, selection, new String[]{id});
                }
            } else if (isDownloadsDocument(authority) && docId.matches("\\d+")) {
                // Only a numeric document id is a downloads row id. Newer Android also gives ids
                // such as "msf:12", which leave the path null.
                Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                selectedImagePath = queryDataColumn(context.getContentResolver(), contentUri, null, null);
            } else if (isExternalStorageDocument(authority)) {
                String[] split = docId.split(":");
                if (split.length == 2) {
                    String type = split[0];
                    String id = split[1];
                    // Only the primary volume is resolved: primary:DCIM/a.jpg becomes the external
                    // storage root plus /DCIM/a.jpg. Other volumes leave the path null.
                    if ("primary".equalsIgnoreCase(type)) {
                        selectedImagePath = Environment.getExternalStorageDirectory() + "/" + id;
                    }
                }
            }
        }
        return selectedImagePath;
    }

    private static boolean isFileUri(Uri uri) {
        if (uri != null) {
            String scheme = uri.getScheme();
            return "file".equalsIgnoreCase(scheme);
        }
        return false;
    }

    private static boolean isDownloadsDocument(String authority) {
        return "com.android.providers.downloads.documents".equals(authority);
    }

    private static boolean isDocumentUri(Context context, Uri uri) {
        if (null != context && null != uri) {
            // Both arguments are checked first, so a null context or URI gives false.
            return DocumentsContract.isDocumentUri(context, uri);
        }
        return false;
    }

    private static boolean isMediaDocument(String authority) {
        return "com.android.providers.media.documents".equals(authority);
    }

    private static boolean isGooglePhotosUri(String authority) {
        return "com.google.android.apps.photos.content".equals(authority);
    }
}
