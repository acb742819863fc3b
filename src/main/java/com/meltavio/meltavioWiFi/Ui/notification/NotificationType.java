/*
 * Kind given to each NotificationRequest; only one value exists.
 */
package com.meltavio.meltavioWiFi.Ui.notification;

public enum NotificationType {
	RichStatusBarNotification
}
