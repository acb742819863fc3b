/*
 * Owns the process's single WifiSessionLimit, so every caller shares one session state.
 */
package com.meltavio.meltavioWiFi.policy;

public class PolicyManager {

	private static PolicyManager instance;
	private final WifiSessionLimit wifiSessionLimit = new WifiSessionLimit();

	public static synchronized PolicyManager getInstance() {
		if (instance == null)
			instance = new PolicyManager();
		return instance;
	}

	public WifiSessionLimit getWIFISessionLimit() {
		return wifiSessionLimit;
	}
}
