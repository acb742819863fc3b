/*
 * Thin wrappers over android.util.Log, where ui logs at info level like i. getTag prefixes the
 * simple class name, so a Logger instance gives "OM.Logger".
 */
package com.meltavio.meltavioWiFi.Util;

import android.util.Log;

public class Logger {

	public static void i(String tag, String message) {
		Log.i(tag, message);
	}

	public static void d(String tag, String message) {
		Log.d(tag, message);
	}

	/** Logs a user action. */
	public static void ui(String tag, String message) {
		Log.i(tag, message);
	}

	public static String getTag(Object object) {
		return "OM." + object.getClass().getSimpleName();
	}
}
