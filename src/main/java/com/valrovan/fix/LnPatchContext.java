package com.valrovan.fix;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.valrovan.sdk.common.FusionSdkContext;

/**
 * The patch in use, as {@link LnPatch} recorded it: its version ("base" when there is none), the
 * Resources and assets of the patch, the code path and package name.
 */
public class LnPatchContext {

    /** The patch's version, "base" without a patch (read with the context SdkAgent keeps). */
    public static String getVersion() {
        return getPrefs(FusionSdkContext.initContext).getString(LnPatch.KEY_VERSION, "base");
    }

    public static boolean hasPatch() {
        String version = getVersion();
        return !"".equals(version) && !"base".equals(version);
    }

    /** The patch's resources and assets; the context's own without a patch. */
    public static Resources getResources(Context context) {
        String path = getPrefs(context).getString(LnPatch.KEY_PATH, "");
        if ("".equals(path)) {
            return context.getResources();
        }
        try {
            AssetManager assets = AssetManager.class.newInstance();
            AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, path);
            Resources base = context.getResources();
            return new Resources(assets, base.getDisplayMetrics(), base.getConfiguration());
        } catch (Exception e) {
            e.printStackTrace();
            return context.getResources();
        }
    }

    /** The installed apk, whose dex holds the code. */
    public static String getCodePath(Context context) {
        return context.getApplicationInfo().sourceDir;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(LnPatch.PREFS, Context.MODE_PRIVATE);
    }
}
