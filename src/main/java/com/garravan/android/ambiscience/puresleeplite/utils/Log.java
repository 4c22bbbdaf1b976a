package com.garravan.android.ambiscience.puresleeplite.utils;

/**
 * Writes the app's debug and error messages to the Android log.
 */
public class Log {

	public static void debug(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}

	public static void error(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}

	public static void error(String tag, Exception e) {
		android.util.Log.e(tag, android.util.Log.getStackTraceString(e));
	}
}
