/*
 * Returns true for null or a zero-length string; text made only of spaces counts as non-empty.
 */
package com.norrovan.core.utils;

public class StringExtension {

    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }
}
