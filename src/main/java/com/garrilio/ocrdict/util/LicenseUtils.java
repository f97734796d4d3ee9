/*
 * Shows the licences of the libraries the app ships in a modal alert dialog. The dialog has the
 * licences title, a fixed message text and a single OK button.
 */
package com.garrilio.ocrdict.util;

import android.app.AlertDialog;
import android.content.Context;

import com.garrilio.ocrdict.R;

/**
 * Shows the licences of the open-source libraries that the app ships.
 */
public class LicenseUtils {
    /**
     * Each entry ends in a blank line, so every library shows as its own paragraph in the dialog
     * message.
     */
    private static final String LICENSES =
            "AndroidX, Material Components, Data Binding: Apache License 2.0\n\n"
            + "RxJava, RxAndroid: Apache License 2.0\n\n"
            + "EventBus (greenrobot): Apache License 2.0\n\n"
            + "Rebound (Facebook): BSD License\n\n"
            + "Subsampling Scale Image View: Apache License 2.0\n\n"
            + "jsoup: MIT License\n\n"
            + "Tesseract OCR: Apache License 2.0";

    /**
     * The context must be able to host a dialog, such as an activity. The null listener on OK
     * means that button only dismisses the dialog.
     */
    public static void showLicenses(Context context) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.pref_title_licenses)
                .setMessage(LICENSES)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
