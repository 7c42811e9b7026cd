package com.valrovan.sdk.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * MD5 of a file, and the check against an expected hex digest.
 */
public class Md5Util {

    public static boolean checkMd5(File file, String md5) {
        String actual = getMd5(file);
        // Case-insensitive, so an uppercase expected digest matches. A null expected md5 gives
        // false.
        return actual != null && actual.equalsIgnoreCase(md5);
    }

    /** Hex md5 of the file, or null when it can't be read. */
    public static String getMd5(File file) {
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buf = new byte[8192];
            int n;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((n = in.read(buf)) > 0) {
                digest.update(buf, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // Masking to 0..255 keeps negative bytes from printing with a sign. Each byte
                // gives two digits, e.g. -1 gives "ff", 32 characters in all.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
            }
        }
    }
}
