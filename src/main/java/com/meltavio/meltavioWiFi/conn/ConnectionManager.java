/*
 * Answers whether Wi-Fi is connected, using the ConnectivityManager of the application context it
 * holds; as with ConfigManager, a different application context gets a new instance.
 */
package com.meltavio.meltavioWiFi.conn;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionManager {

	private static ConnectionManager instance;
	private final Context context;

	private ConnectionManager(Context context) {
		this.context = context;
	}

	public static synchronized ConnectionManager getInstance(Context context) {
		// A new Application (a Robolectric test's) gets its own.
		if (instance == null || instance.context != context.getApplicationContext())
			instance = new ConnectionManager(context.getApplicationContext());
		return instance;
	}

	public boolean isWifiConnected() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Having no Wi-Fi network info at all counts as not connected.
		return wifi != null && wifi.isConnected();
	}
}
