/*
 * Keeps the application Context in a static field from onCreate, so code without its own Context
 * can reach resources and system services; getContext returns null until onCreate has run.
 */
package com.meltavio.meltavioWiFi.Util;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.meltavio.meltavioWiFi.R;

public class App extends Application {

	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
	}

	public static Context getContext() {
		return context;
	}

	public static boolean isBranded() {
		return context.getResources().getBoolean(R.bool.branded);
	}

	public static int getAndroidSdkVersion() {
		return Build.VERSION.SDK_INT;
	}
}
