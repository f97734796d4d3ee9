/*
 * Immutable holder for one piece of label text.
 */
package com.garrilio.ocrdict.entity;

public class Label {
    public Label(String text) {
        this.text = text;
    }

    public final String text;
}
