package com.valrovan.sdk.util;

public class StringUtils {
    /** True for null or "". */
    public static boolean isEmpty(String s) {
        // Whitespace-only strings such as " " count as non-empty.
        return s == null || s.length() == 0;
    }
}
