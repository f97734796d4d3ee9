/*
 * Stand-in for the recognition library's internal language holder (not served by any registry):
 * the language code that com.google.firebase.d.b.h.d is made from.
 */
package com.google.android.gms.internal.g;

public class dt {
    private final String language;

    public dt(String language) {
        this.language = language;
    }

    public String a() {
        return language;
    }
}
