package com.zalbezo.gp.utils;

/**
 * Base64 (no line breaks) to a String.
 */
public class Base64 {

    public static String encode(byte[] data) {
        // NO_WRAP inserts no newline every 76 characters and none at the end.
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }
}
