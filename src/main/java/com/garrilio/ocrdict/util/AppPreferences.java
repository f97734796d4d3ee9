/*
 * Reads and writes three settings in the app's default shared preferences: the selected file URI,
 * whether bounding boxes are drawn, and the chosen dictionary. Each setter uses apply, so the new
 * value is visible to readers in this process at once while the disk write happens in the
 * background. Every call looks up the preferences from the given context.
 */
package com.garrilio.ocrdict.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 这是一个辅助类，用于管理存储在 SharedPreferences 的用户首选项。
 */
@SuppressWarnings("unused")
public class AppPreferences {
    private static final String TAG = "AppPreferences";

    public static void setSelectedFileUri(Context context, String fileUri) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putString("pref_ocr_selected_file_uri", fileUri).apply();
    }

    public static void setBoundingBoxEnabled(Context context, boolean on) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putBoolean("pref_ocr_bounding_box", on).apply();
    }

    public static boolean isBoundingBoxEnabled(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to true when the key has never been written.
        return preferences.getBoolean("pref_ocr_bounding_box", true);
    }

    public static String getSelectedFileUri(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Null until setSelectedFileUri has stored a value.
        return preferences.getString("pref_ocr_selected_file_uri", null);
    }

    public static void setDictionary(Context context, String dict) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putString("pref_key_dictionary", dict).apply();
    }

    public static String getDictionary(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Null until setDictionary has stored a value.
        return preferences.getString("pref_key_dictionary", null);
    }
}
