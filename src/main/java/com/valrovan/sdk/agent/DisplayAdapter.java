package com.valrovan.sdk.agent;

import android.app.Activity;
import android.os.Build;
import android.view.WindowInsets;

/**
 * Notch (display cutout) detection.
 */
public class DisplayAdapter {

    /** True when the activity's window has a display cutout (Android P and later). */
    public static boolean hasNotch(Activity activity) {
        // Display cutouts are only reported from Android P on, so earlier versions always return
        // false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        // Root insets are null until the decor view is attached, so an early call returns false.
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        return insets != null && insets.getDisplayCutout() != null;
    }
}
