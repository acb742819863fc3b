/*
 * Wraps one line of notification text; NotificationRequest stores its toString() value.
 */
package com.meltavio.meltavioWiFi.Ui.notification;

public class NotificationMessage {

	private final String message;

	public NotificationMessage(String message) {
		this.message = message;
	}

	@Override
	public String toString() {
		return message;
	}
}
