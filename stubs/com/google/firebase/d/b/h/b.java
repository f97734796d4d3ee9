/*
 * Stand-in for the text recognition library's result (not served by any registry): text blocks
 * made of lines made of elements (words), each element with its text and its box in image
 * coordinates.
 */
package com.google.firebase.d.b.h;

import android.graphics.Rect;

import java.util.List;

public class b {
    private final List<d> blocks;

    b(List<d> blocks) {
        this.blocks = blocks;
    }

    /** The text blocks. */
    public List<d> a() {
        return blocks;
    }

    /** A block of lines. */
    public static class d {
        private final List<b_2> lines;

        d(List<b_2> lines) {
            this.lines = lines;
        }

        public List<b_2> e() {
            return lines;
        }
    }

    /** A line of elements. */
    public static class b_2 {
        private final List<a_2> elements;

        b_2(List<a_2> elements) {
            this.elements = elements;
        }

        public List<a_2> e() {
            return elements;
        }
    }

    /** A word: its text, box, recognized languages and confidence. */
    public static class a_2 {
        private final String text;
        private final Rect boundingBox;
        private final List<com.google.firebase.d.b.h.d> languages;
        private final Float confidence;

        public a_2(String text, Rect boundingBox, List<com.google.firebase.d.b.h.d> languages, Float confidence) {
            this.text = text;
            this.boundingBox = boundingBox;
            this.languages = languages;
            this.confidence = confidence;
        }

        public String c() {
            return text;
        }

        public Rect d() {
            return boundingBox;
        }
    }
}
