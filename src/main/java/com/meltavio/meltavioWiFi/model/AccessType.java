/*
 * Access type of a Network; NetworkManager sets either GIS or null.
 */
package com.meltavio.meltavioWiFi.model;

public enum AccessType {
	GIS
}
