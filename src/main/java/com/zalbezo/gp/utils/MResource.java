package com.zalbezo.gp.utils;

import android.content.Context;

/**
 * Looks resources up by type and name in the app's package.
 */
public class MResource {

    public static int getIdByName(Context context, String type, String name) {
        // Returns 0 when no resource of that type and name exists.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
