package com.valrovan.sdk.agent;

import android.content.Context;

import java.util.zip.ZipFile;

/**
 * Reads the fusion version that a repackaging tool writes into the apk's zip comment.
 */
public class FusionVerReader {

    /** The trimmed zip comment of the installed apk, or defaultValue when it has none. */
    public static String getFusionVerFromComment(Context context, String defaultValue) {
        try {
            // Opens the installed apk to read its zip comment. Any failure is logged and falls
            // back to defaultValue.
            ZipFile zip = new ZipFile(context.getApplicationInfo().sourceDir);
            String comment = zip.getComment();
            zip.close();
            // A blank or whitespace-only comment counts as none.
            if (comment != null && comment.trim().length() > 0) {
                return comment.trim();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultValue;
    }
}
