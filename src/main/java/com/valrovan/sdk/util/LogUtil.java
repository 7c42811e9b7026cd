/*
 * Writes to logcat under the caller's tag. The top-level i and Info.i always log. Data's methods
 * log only while the static DEBUG flag is true, so value logging can be switched on or off at
 * runtime.
 */
package com.valrovan.sdk.util;

import android.util.Log;

import java.util.Map;

/**
 * Two-channel logger: Info for the flow, Data for values (only while Data.DEBUG is on).
 */
public class LogUtil {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static class Info {
        public static void i(String tag, String msg) {
            Log.i(tag, msg);
        }
    }

    public static class Data {
        /**
         * Public and mutable, and off by default, so every Data call is dropped until some code
         * sets it true.
         */
        public static boolean DEBUG = false;

        public static void i(String tag, String msg) {
            if (DEBUG) {
                Log.i(tag, msg);
            }
        }

        public static void iMap(String tag, String name, Map<String, String> map) {
            if (DEBUG) {
                Log.i(tag, name + "=" + map);
            }
        }
    }
}
