/*
 * Keeps SSIDs mapped to expiry times in private "false_positives" preferences and prunes them on
 * an alarm. initialize must run first, because every preference read goes through the stored
 * context.
 */
package com.meltavio.meltavioWiFi.conn.wlan;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.meltavio.meltavioWiFi.Ui.NotificationReceiver;

import java.util.Map;

/** SSIDs wrongly taken for the service's, each to its expiry (ms); the rest of the program lists them. */
public class FalsePositiveManager {

	private static FalsePositiveManager instance;
	private Context context;

	public static synchronized FalsePositiveManager getInstance() {
		if (instance == null)
			instance = new FalsePositiveManager();
		return instance;
	}

	public void initialize(Context context) {
		this.context = context.getApplicationContext();
	}

	private SharedPreferences list() {
		return context.getSharedPreferences("false_positives", Context.MODE_PRIVATE);
	}

	/** Alarms do not survive a reboot, so boot runs this again. */
	public void checkFalsePositiveList(boolean all) {
		SharedPreferences list = list();
		SharedPreferences.Editor editor = list.edit();
		long now = System.currentTimeMillis();
		long next = Long.MAX_VALUE;
		for (Map.Entry<String, ?> entry : list.getAll().entrySet()) {
			// Every value must be a long, or the cast fails.
			long expiry = (Long) entry.getValue();
			if (all || expiry <= now)
				editor.remove(entry.getKey());
			else
				next = Math.min(next, expiry);
		}
		editor.commit();
		// For example, with now at 1,000 and entries at 1 and 61,000, the first is removed and the
		// alarm is set for 61,000. With all true, or with nothing left, no alarm is set.
		if (next != Long.MAX_VALUE) {
			Intent intent = new Intent("com.meltavio.meltavioWiFi.intent.FPositive", null, context,
					NotificationReceiver.class);
			((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC, next,
					PendingIntent.getBroadcast(context, 0, intent, 0));
		}
	}

	public boolean isFalsePositive(String ssid) {
		// Matches by key alone, so an expired entry still counts until the next check removes it.
		return list().contains(ssid);
	}
}
