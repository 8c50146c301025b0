/*
 * Checks whether the text, with surrounding whitespace trimmed, looks like an email address.
 */
package com.norrovan.csp.customer.utils;

/**
 * 格式校验
 */
public class RegexUtils {

    public static boolean isEmail(String text) {
        return text != null && text.trim().matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    }
}
