/*
 * Thin wrappers over android.util.Log that write under the fixed tag LogVersion, and only while
 * isDebug is true.
 */
package com.zalbezo.tool;

import android.util.Log;

/**
 * 日志信息
 * 日志提示
 */
public class LogUtil {
    public static final String LogVersion = "EYOULOG_V4.3.3.5";
    /**
     * Nothing in this class changes it, so every level method logs.
     */
    private static boolean isDebug = true;

    //信息日志封装
    public static void i(String re) {
        if (isDebug) {
            Log.i(LogVersion, re);
        }
    }

    //错误日志封装
    public static void e(String re) {
        if (isDebug) {
            Log.e(LogVersion, re);
        }
    }

    //冗余日志封装
    public static void v(String re) {
        if (isDebug) {
            Log.v(LogVersion, re);
        }
    }

    //调试日志封装
    public static void d(String re) {
        if (isDebug) {
            Log.d(LogVersion, re);
        }
    }

    //警告日志封装
    public static void w(String re) {
        if (isDebug) {
            Log.w(LogVersion, re);
        }
    }
}
