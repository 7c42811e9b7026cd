/*
 * Keeps values in one private preferences file; put picks the typed setter from the value's
 * runtime type and get picks the getter from the default's type, so a key must be read with a
 * default of the type it was written with.
 */
package com.zalbezo.gp.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences wrapper; a value's type follows the value stored or the default given.
 */
public class PrefsUtil {
    private static final String FILE_NAME = "eyou_sdk";

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            // Anything not Boolean or Integer, Long and Float included, is stored as its text, and
            // null is stored as "null".
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }

    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        }
        return sp.getString(key, (String) defaultValue);
    }
}
