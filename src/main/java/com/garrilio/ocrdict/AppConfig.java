/*
 * Holds app-wide switches for OCR and ads, plus the format used to compress images.
 */
package com.garrilio.ocrdict;

import android.graphics.Bitmap;

public class AppConfig {
    public static boolean ocrEnabled = true;
    public static boolean showInterstitial = true;
    public static boolean adsEnabled = true;
    public static final Bitmap.CompressFormat imageFormat = Bitmap.CompressFormat.JPEG;
}
