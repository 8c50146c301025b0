/*
 * Hashes the text's UTF-8 bytes with MD5 and writes each byte as two lowercase hex digits. isMd5
 * accepts exactly 32 hex digits in either case and returns false for null.
 */
package com.norrovan.csp.customer.utils;

import java.security.MessageDigest;

/**
 * MD5 摘要，32 位小写十六进制
 */
public class Md5 {

    public static String encode(String text) {
        try {
            byte[] bytes = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xff turns a negative byte such as -1 into 255, which prints as
                // "ff"; a byte of 10 becomes "0a".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static String digest(String text) {
        return encode(text);
    }

    /** 是否已是 MD5 值 */
    public static boolean isMd5(String text) {
        return text != null && text.matches("^[0-9a-fA-F]{32}$");
    }
}
