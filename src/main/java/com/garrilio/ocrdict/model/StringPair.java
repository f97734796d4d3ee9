/*
 * Holds two strings and compares pairs by value, counting two nulls in the same position as equal.
 */
package com.garrilio.ocrdict.model;

/**
 * Class to store a pair of strings
 */
@SuppressWarnings("unused")
public class StringPair {
    private static final String TAG = "StringPair";

    private String first;
    private String second;

    public String getFirst() {
        return first;
    }

    public String getSecond() {
        return second;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof StringPair) {
            boolean left;
            boolean right;
            StringPair other = (StringPair) obj;
            left = (first == null && other.getFirst() == null) || (first != null && first.equals(other.getFirst()));
            right = (second == null && other.getSecond() == null) || (second != null && second.equals(other.getSecond()));
            return left && right;
        } else {
            // For any object that is not a StringPair, including null, identity comparison always
            // yields false.
            return super.equals(obj);
        }
    }
}
