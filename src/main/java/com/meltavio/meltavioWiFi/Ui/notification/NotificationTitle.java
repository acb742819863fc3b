/*
 * Wraps a notification title; NotificationRequest.setTitle stores its toString() value.
 */
package com.meltavio.meltavioWiFi.Ui.notification;

public class NotificationTitle {

	private final String title;

	public NotificationTitle(String title) {
		this.title = title;
	}

	@Override
	public String toString() {
		return title;
	}
}
