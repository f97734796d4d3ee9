/*
 * Stand-in for the text recognition library's image (not served by any registry): a bitmap to be
 * recognized.
 */
package com.google.firebase.d.b.c;

import android.graphics.Bitmap;

public class a_2 {
    private final Bitmap bitmap;

    private a_2(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static a_2 a(Bitmap bitmap) {
        return new a_2(bitmap);
    }

    public Bitmap a() {
        return bitmap;
    }
}
