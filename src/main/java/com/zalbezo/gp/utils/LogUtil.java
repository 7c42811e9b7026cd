/*
 * Thin wrapper over android.util.Log that tags every message with LogVersion and drops everything
 * when isDebug is false.
 */
package com.zalbezo.gp.utils;

import android.util.Log;

/**
 *
 *封装了Log的接口
 */
public class LogUtil {
	/**
	 * Only this flag gates output; it has no setter, so all five levels always log while it stays
	 * true.
	 */
	private static boolean isDebug = true;	
	public static final String LogVersion = "EYOULOG_V4.1.9.1";
	
	public static void i (String content) {
		if (isDebug) Log.i(LogVersion, content);
	}
	
	public static void e (String content) {
		if (isDebug) Log.e(LogVersion, content);
	}
	
	public static void v (String content) {
		if (isDebug) Log.v(LogVersion, content);
	}
	
	public static void d (String content) {
		if (isDebug) Log.d(LogVersion, content);
	}
	
	public static void w (String content) {
		if (isDebug) Log.w(LogVersion, content);
	}
}
