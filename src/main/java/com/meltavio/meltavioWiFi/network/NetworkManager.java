/*
 * Classifies the current Wi-Fi connection. It is GIS when its SSID is in the gis_networks resource
 * array and is not a recorded false positive; otherwise the Network has a null access type.
 */
package com.meltavio.meltavioWiFi.network;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.meltavio.meltavioWiFi.R;
import com.meltavio.meltavioWiFi.Util.App;
import com.meltavio.meltavioWiFi.conn.wlan.FalsePositiveManager;
import com.meltavio.meltavioWiFi.model.AccessType;
import com.meltavio.meltavioWiFi.model.Network;

import java.util.Arrays;

public class NetworkManager {

	private static NetworkManager instance;

	public static synchronized NetworkManager getInstance() {
		if (instance == null)
			instance = new NetworkManager();
		return instance;
	}

	public Network getActiveNetwork() {
		Context context = App.getContext();
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// Removes the quotes the system puts around SSIDs so they compare with the plain names in
		// the array; a null SSID becomes the text "null".
		String ssid = String.valueOf(wifiManager.getConnectionInfo().getSSID()).replace("\"", "");
		FalsePositiveManager falsePositiveManager = FalsePositiveManager.getInstance();
		// Set on each call because isFalsePositive needs a context.
		falsePositiveManager.initialize(context);
		boolean gis = Arrays.asList(context.getResources().getStringArray(R.array.gis_networks)).contains(ssid)
				&& !falsePositiveManager.isFalsePositive(ssid);
		return new Network(gis ? AccessType.GIS : null);
	}
}
