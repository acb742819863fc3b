/*
 * Gives one shared handle on the private "config" preferences, rebuilt whenever a caller's
 * application context differs from the one held. Localize objects from getLocalize read the same
 * preferences object, so a value written through getConfig shows through them at once.
 */
package com.meltavio.meltavioWiFi.config;

import android.content.Context;
import android.content.SharedPreferences;

/** The provisioned configuration, written by the rest of the program. */
public class ConfigManager {

	private static ConfigManager instance;
	private final Context context;
	private final SharedPreferences config;

	private ConfigManager(Context context) {
		this.context = context;
		config = context.getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	public static synchronized ConfigManager getInstance(Context context) {
		// A new Application (a Robolectric test's) gets its own.
		if (instance == null || instance.context != context.getApplicationContext())
			instance = new ConfigManager(context.getApplicationContext());
		return instance;
	}

	public SharedPreferences getConfig() {
		return config;
	}

	public Localize getLocalize() {
		return new Localize(config);
	}
}
