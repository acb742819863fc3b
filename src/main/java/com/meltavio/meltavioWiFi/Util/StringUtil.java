/*
 * True for null or zero-length text; whitespace-only text counts as non-empty.
 */
package com.meltavio.meltavioWiFi.Util;

public class StringUtil {

	public static boolean isNullOrEmpty(String value) {
		return value == null || value.length() == 0;
	}
}
