/*
 * Holds a network's access type, where null means not a service network.
 */
package com.meltavio.meltavioWiFi.model;

public class Network {

	private final AccessType accessType;

	public Network(AccessType accessType) {
		this.accessType = accessType;
	}

	public AccessType getAccessType() {
		return accessType;
	}
}
