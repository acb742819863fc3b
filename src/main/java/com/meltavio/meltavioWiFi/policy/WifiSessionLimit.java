/*
 * Runs a timed Wi-Fi session. startControl resets the per-session state and schedules a warning
 * alarm and a timeout alarm, both broadcast to NotificationReceiver. cancelAlert drops both alarms
 * and any tracked notification, then marks control stopped. alarmType and userValue are plain
 * fields that other code sets and reads between alarms, such as the user's choice. Session lengths
 * come from the config preferences, read afresh on each use.
 */
package com.meltavio.meltavioWiFi.policy;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.SystemClock;

import com.meltavio.meltavioWiFi.Ui.NotificationReceiver;
import com.meltavio.meltavioWiFi.Util.App;
import com.meltavio.meltavioWiFi.config.ConfigManager;

/** Two alarms: the warning, the lead before the session's end, then the timeout. */
public class WifiSessionLimit {

	private boolean running;
	private int alarmType;
	private String userValue;
	private NotificationManager notificationManager;
	private int notificationId;

	private static SharedPreferences config() {
		return ConfigManager.getInstance(App.getContext()).getConfig();
	}

	/** Whether the timeout asks to extend or disconnect, rather than only warning. */
	public boolean warnSessionTimeout() {
		return config().getBoolean("warn_session_timeout", true);
	}

	public String getWarningMessageId() {
		return config().getString("session_warning_message_id", null);
	}

	public void trackNotification(NotificationManager notificationManager, int notificationId) {
		this.notificationManager = notificationManager;
		this.notificationId = notificationId;
	}

	public void startControl(Context context) {
		running = true;
		alarmType = 1;
		userValue = null;
		// Lengths are in minutes from config, and the long literal keeps the product long. With
		// the defaults and now at 0, the session ends at 3,600,000 ms and the 5-minute lead warns
		// at 3,300,000 ms.
		long end = SystemClock.elapsedRealtime() + config().getInt("session_length", 60) * 60000L;
		long lead = config().getInt("session_warning_lead", 5) * 60000L;
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Elapsed-realtime alarms count time spent asleep and wake the device, so changing the
		// clock does not move them.
		alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, end - lead, alarm(context, 1));
		alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, end, alarm(context, 2));
	}

	private static PendingIntent alarm(Context context, int requestCode) {
		Intent intent = new Intent("com.meltavio.meltavioWiFi.Util.Warning", null, context, NotificationReceiver.class);
		// Both alarms carry identical intents. Request codes 1 and 2 keep their PendingIntents
		// distinct, so setting one does not replace the other, and cancelAlert must use the same
		// codes.
		return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	public boolean isSessionControlRunning() {
		return running;
	}

	public int getAlarmType() {
		return alarmType;
	}

	public void setAlarmType(int alarmType) {
		this.alarmType = alarmType;
	}

	public String getUserValue() {
		return userValue;
	}

	public void setUserValue(String userValue) {
		this.userValue = userValue;
	}

	public void cancelAlert(Context context) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(alarm(context, 1));
		alarmManager.cancel(alarm(context, 2));
		// Only a notification registered through trackNotification is removed.
		if (notificationManager != null)
			notificationManager.cancel(notificationId);
		running = false;
	}

	/** Leaves the Wi-Fi network, disabled so that the system does not join it again at once. */
	public void handleDisconnect(Context context) {
		cancelAlert(context);
		WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		wifiManager.disableNetwork(wifiManager.getConnectionInfo().getNetworkId());
		wifiManager.disconnect();
	}
}
