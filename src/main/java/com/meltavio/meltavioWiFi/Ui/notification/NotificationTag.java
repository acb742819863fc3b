/*
 * Names a notification for NotificationCenter, which keys by its toString().
 */
package com.meltavio.meltavioWiFi.Ui.notification;

public class NotificationTag {

	private final String tag;

	public NotificationTag(String tag) {
		this.tag = tag;
	}

	@Override
	public String toString() {
		return tag;
	}
}
