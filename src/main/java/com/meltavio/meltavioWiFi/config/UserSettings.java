/*
 * Persists the user's choice about the scan notification in private "user_settings" preferences,
 * with one instance per application context as in ConfigManager.
 */
package com.meltavio.meltavioWiFi.config;

import android.content.Context;
import android.content.SharedPreferences;

public class UserSettings {

	private static UserSettings instance;
	private final Context context;
	private final SharedPreferences preferences;

	private UserSettings(Context context) {
		this.context = context;
		preferences = context.getSharedPreferences("user_settings", Context.MODE_PRIVATE);
	}

	public static synchronized UserSettings getInstance(Context context) {
		// A new Application (a Robolectric test's) gets its own.
		if (instance == null || instance.context != context.getApplicationContext())
			instance = new UserSettings(context.getApplicationContext());
		return instance;
	}

	public boolean getScanNotificationEnableState() {
		// Defaults to true until something sets it, so the notification shows by default.
		return preferences.getBoolean("scan_notification", true);
	}

	public void setScanNotificationEnableState(boolean enabled) {
		// commit writes before returning, so the new value is already on disk when the call ends.
		preferences.edit().putBoolean("scan_notification", enabled).commit();
	}
}
