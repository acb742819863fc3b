/*
 * Shows, snoozes and suppresses the notification tagged MN. wakeupNotification posts it when the
 * user setting allows, with two actions that broadcast to NotificationReceiver. process acts on
 * the result of those actions. Snooze state lives in the shared instance and in a pending wakeup
 * alarm, and resetSnoozeNotification clears both.
 */
package com.meltavio.meltavioWiFi.Util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.meltavio.meltavioWiFi.R;
import com.meltavio.meltavioWiFi.Ui.NotificationReceiver;
import com.meltavio.meltavioWiFi.Ui.notification.NotificationCenter;
import com.meltavio.meltavioWiFi.Ui.notification.NotificationRequest;
import com.meltavio.meltavioWiFi.Ui.notification.NotificationTag;
import com.meltavio.meltavioWiFi.Ui.notification.NotificationTitle;
import com.meltavio.meltavioWiFi.Ui.notification.NotificationType;
import com.meltavio.meltavioWiFi.config.UserSettings;

/**
 * The "service networks in range" notification, with its Snooze and Don't-notify buttons.
 */
public class ScanNotificationManager {

	public static final NotificationTag MN = new NotificationTag("MN");
	public static final int MNstate = 1;
	private static final int MN_ID = 5;
	private static final String WAKEUP = "com.meltavio.meltavioWiFi.Util.wakeupScanNotification";
	/**
	 * One hour: 60 × 60 × 1000 = 3,600,000 ms.
	 */
	private static final long SNOOZE_TIME = 60 * 60 * 1000L;
	private static ScanNotificationManager instance;
	/** MNstate while the notification is snoozed, else 0. */
	public int snoozeState = 0;

	public static synchronized ScanNotificationManager getInstance() {
		if (instance == null)
			instance = new ScanNotificationManager();
		return instance;
	}

	public void process(String result) {
		Context context = App.getContext();
		// Every result first removes the notification, and an unknown result does nothing more.
		NotificationCenter.getInstance().cancelNotification(MN);
		if ("snooze".equals(result)) {
			// An RTC alarm does not wake the device, so the wakeup broadcast arrives the next time
			// the device is awake after the hour.
			snoozeState = MNstate;
			((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC,
					System.currentTimeMillis() + SNOOZE_TIME, broadcast(WAKEUP));
		} else if ("dontNotify".equals(result)) {
			UserSettings.getInstance(context).setScanNotificationEnableState(false);
			// Also cancels any pending snooze wakeup, so the notification does not come back.
			resetSnoozeNotification();
		}
	}

	public void wakeupNotification() {
		// Clears the snooze first, so a wakeup ends it even when the setting now hides the
		// notification.
		resetSnoozeNotification();
		Context context = App.getContext();
		if (!UserSettings.getInstance(context).getScanNotificationEnableState())
			return;
		NotificationRequest request = new NotificationRequest(MN, NotificationType.RichStatusBarNotification)
				.setTitle(new NotificationTitle(context.getString(R.string.scan_notification_title)))
				.setCancelable(true).setStatusBarNotificationId(MN_ID)
				.addAction(0, context.getString(R.string.snooze), broadcast("com.meltavio.meltavioWiFi.intent.NotifySnoozeResult"))
				.addAction(0, context.getString(R.string.dont_notify), broadcast("com.meltavio.meltavioWiFi.intent.NotifyDontResult"));
		NotificationCenter.getInstance().postNotification(request, context);
	}

	public void resetSnoozeNotification() {
		// The cancel matches the alarm set in process because broadcast builds an equal
		// PendingIntent, with the same action, component and request code.
		snoozeState = 0;
		((AlarmManager) App.getContext().getSystemService(Context.ALARM_SERVICE)).cancel(broadcast(WAKEUP));
	}

	private static PendingIntent broadcast(String action) {
		Context context = App.getContext();
		return PendingIntent.getBroadcast(context, 0, new Intent(action, null, context, NotificationReceiver.class), 0);
	}
}
