/*
 * Fluent builder that collects what NotificationCenter needs to post one notification; every
 * setter returns this so calls chain. NotificationCenter reads the package-private fields
 * directly. Unset fields keep Java defaults: a null title, no auto-cancel and id 0.
 */
package com.meltavio.meltavioWiFi.Ui.notification;

import android.app.Notification;
import android.app.PendingIntent;

import java.util.ArrayList;
import java.util.List;

public class NotificationRequest {

	final NotificationTag tag;
	final NotificationType type;
	/**
	 * Each added message becomes one line, because NotificationCenter joins them with newlines.
	 */
	final List<String> messages = new ArrayList<String>();
	final List<Notification.Action> actions = new ArrayList<Notification.Action>();
	String title;
	boolean cancelable;
	/**
	 * Posting twice with one id replaces the first notification.
	 */
	int statusBarNotificationId;
	PendingIntent contentIntent;

	public NotificationRequest(NotificationTag tag, NotificationType type) {
		this.tag = tag;
		this.type = type;
	}

	public NotificationRequest addMessage(NotificationMessage message) {
		messages.add(message.toString());
		return this;
	}

	public NotificationRequest setTitle(NotificationTitle title) {
		this.title = title.toString();
		return this;
	}

	public NotificationRequest setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
		return this;
	}

	public NotificationRequest setStatusBarNotificationId(int id) {
		statusBarNotificationId = id;
		return this;
	}

	public NotificationRequest setContentIntent(PendingIntent intent) {
		contentIntent = intent;
		return this;
	}

	public NotificationRequest addAction(int icon, String title, PendingIntent intent) {
		actions.add(new Notification.Action(icon, title, intent));
		return this;
	}
}
