package com.valrovan.official.fix;

import android.content.res.Resources;

/**
 * The fusion layer's patch state (LnPatchContext) handed to the official SDK before its init.
 */
public class LnPatchBridge {
    public static String packageName;
    public static String version;
    public static Resources resources;
    public static boolean hasPatch;
    public static String codePath;

    /**
     * Each call replaces all five values at once. It must run before the official SDK's init,
     * which takes this state from here.
     */
    public static void setTo(String packageName, String version, Resources res, boolean hasPatch, String codePath) {
        LnPatchBridge.packageName = packageName;
        LnPatchBridge.version = version;
        LnPatchBridge.resources = res;
        LnPatchBridge.hasPatch = hasPatch;
        LnPatchBridge.codePath = codePath;
    }
}
