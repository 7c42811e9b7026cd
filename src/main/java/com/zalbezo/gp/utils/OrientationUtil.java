/*
 * Reports landscape from the context's current configuration; portrait and undefined both give
 * false.
 */
package com.zalbezo.gp.utils;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Screen orientation of a context.
 */
public class OrientationUtil {

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
