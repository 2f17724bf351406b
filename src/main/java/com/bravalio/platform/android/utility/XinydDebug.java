package com.bravalio.platform.android.utility;

import android.util.Log;

/**
 * Log output by level: in debug mode (0) every message, in release mode (1) only errors, whose
 * level is below 0.
 */
public class XinydDebug {

	/**
	 * Starts in release mode (1) until init sets it from the debug flag.
	 */
	private static int debugMode = 1;

	public static void setDebugMode(int mode) {
		debugMode = mode;
	}

	public static void log(String tag, String msg, int level) {
		if (level < 0) {
			Log.e(tag, msg);
		} else if (debugMode == 0) {
			Log.i(tag, msg);
		}
	}
}
