/*
 * Stand-in for the on-device text recognition library's entry point (not served by any registry),
 * under the name the app calls. It hands out the recognizer, which runs Debian's tesseract.
 */
package com.google.firebase.d.b;

import com.google.firebase.d.b.h.c;

public class a_2 {
    private static final a_2 INSTANCE = new a_2();

    public static a_2 a() {
        return INSTANCE;
    }

    /** The on-device text recognizer. */
    public c b() {
        return new c();
    }
}
