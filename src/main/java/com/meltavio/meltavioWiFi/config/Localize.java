/*
 * Looks up text by key in the config preferences that ConfigManager.getLocalize passes in.
 */
package com.meltavio.meltavioWiFi.config;

import android.content.SharedPreferences;

public class Localize {

	private final SharedPreferences config;

	Localize(SharedPreferences config) {
		this.config = config;
	}

	/** Null for a null or unknown id. */
	public String getResourceValue(String id) {
		return config.getString(id, null);
	}
}
