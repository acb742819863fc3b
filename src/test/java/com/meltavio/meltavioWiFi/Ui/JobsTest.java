/*
 * Exercises the app's background jobs under Robolectric. Tests send the broadcasts that the system
 * or a notification action would send, build activities through their lifecycle, and check
 * notifications, alarms, preferences and Wi-Fi state through shadows. Every broadcast is followed
 * by idling the main looper, so receivers have run before the assertions. Session steps are
 * reached by setting the shared WifiSessionLimit directly.
 */
package com.meltavio.meltavioWiFi.Ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.meltavio.meltavioWiFi.R;
import com.meltavio.meltavioWiFi.Util.ScanNotificationManager;
import com.meltavio.meltavioWiFi.config.UserSettings;
import com.meltavio.meltavioWiFi.event.Event;
import com.meltavio.meltavioWiFi.event.EventDispatcher;
import com.meltavio.meltavioWiFi.event.EventListener;
import com.meltavio.meltavioWiFi.event.SessionExpiredEvent;
import com.meltavio.meltavioWiFi.policy.PolicyManager;
import com.meltavio.meltavioWiFi.policy.WifiSessionLimit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Each job started as the system or the user starts it. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest implements EventListener {

	/**
	 * WAKEUP and WARNING equal the actions that ScanNotificationManager and WifiSessionLimit put
	 * on their alarms; GIS is an SSID the tests expect in the gis_networks array.
	 */
	static final String PREFIX = "com.meltavio.meltavioWiFi.", WAKEUP = PREFIX + "Util.wakeupScanNotification",
			WARNING = PREFIX + "Util.Warning", GIS = "Meltavio_WiFi";
	final Application app = RuntimeEnvironment.getApplication();
	final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
	final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
	final ScanNotificationManager scan = ScanNotificationManager.getInstance();
	/**
	 * The one shared WifiSessionLimit from PolicyManager, so state set here is what every other
	 * caller sees.
	 */
	final WifiSessionLimit limit = PolicyManager.getInstance().getWIFISessionLimit();
	/**
	 * Filled by onEvent once a test has added itself to EventDispatcher.
	 */
	final List<Event> events = new ArrayList<Event>();
	AlertDialog dialog;

	@Override
	public void onEvent(Event event, int type) {
		events.add(event);
	}

	void send(String action) {
		// sendBroadcast only queues delivery, and idling the main looper runs the receivers before
		// the caller asserts.
		app.sendBroadcast(new Intent(action));
		shadowOf(Looper.getMainLooper()).idle();
	}

	List<String> alarmActions() {
		List<String> actions = new ArrayList<String>();
		// Cancelled alarms leave this list, so an empty result means nothing is pending.
		for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms())
			actions.add(shadowOf(alarm.operation).getSavedIntent().getAction());
		return actions;
	}

	void connect(String ssid) {
		// Makes ConnectivityManager report Wi-Fi as connected and WifiManager report the given
		// SSID on network id 3. That network starts enabled, so a later disconnect can be seen
		// disabling it.
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
		WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
		shadowOf(wifiInfo).setSSID(ssid);
		shadowOf(wifiInfo).setNetworkId(3);
		shadowOf(wifi).setConnectionInfo(wifiInfo);
		wifi.enableNetwork(3, false);
	}

	@Test
	public void snoozeHidesScanNotificationUntilWakeup() {
		// The wakeup posts notification 5 with its two actions.
		send(WAKEUP);
		assertEquals(2, shadowOf(notifications).getNotification(5).actions.length);

		// Snooze removes the notification and leaves exactly one alarm: the wakeup, an hour on.
		send(PREFIX + "intent.NotifySnoozeResult");
		assertNull(shadowOf(notifications).getNotification(5));
		assertEquals(ScanNotificationManager.MNstate, scan.snoozeState);
		assertEquals(Collections.singletonList(WAKEUP), alarmActions());

		// The test sends the wakeup itself, as the alarm would; this reposts the notification,
		// clears the snooze and cancels the pending alarm.
		send(WAKEUP);
		assertEquals(2, shadowOf(notifications).getNotification(5).actions.length);
		assertEquals(0, scan.snoozeState);
		assertTrue(alarmActions().isEmpty());
	}

	@Test
	public void dontNotifyStopsScanNotifications() {
		send(WAKEUP);
		// Don't notify persists the setting as false, so the next wakeup posts nothing.
		send(PREFIX + "intent.NotifyDontResult");
		assertNull(shadowOf(notifications).getNotification(5));
		assertFalse(UserSettings.getInstance(app).getScanNotificationEnableState());

		send(WAKEUP);
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
	}

	@Test
	public void usageAlertOpensDashboard() {
		// A usage alert at threshold 80 is expected to post notification 0, whose title shows the
		// number and whose tap opens UsageDashboard.
		app.sendBroadcast(new Intent(PREFIX + "Usage.Alert").putExtra("threshold", 80));
		shadowOf(Looper.getMainLooper()).idle();
		Notification n = shadowOf(notifications).getNotification(0);
		assertTrue(n.extras.getString(Notification.EXTRA_TITLE).contains("80"));
		assertEquals(UsageDashboard.class.getName(),
				shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void warningOpensDialogInFrontAndNotifiesInBackground() {
		// When connected to the service network with control running, the warning opens
		// SessionLimitActivity and moves alarmType from 1 to 2.
		connect(GIS);
		limit.startControl(app);
		send(WARNING);
		assertEquals(SessionLimitActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertEquals(2, limit.getAlarmType());

		// startControl resets alarmType to 1. With another app's task on top, the warning instead
		// vibrates for 300 ms and posts notification 7, which opens the same activity, and no
		// activity starts.
		limit.startControl(app);
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName("other.app", "other.app.Main");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		send(WARNING);
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(300, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		assertEquals(SessionLimitActivity.class.getName(), shadowOf(shadowOf(notifications).getNotification(7).contentIntent)
				.getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void warningCancelsAlertUnlessConnectedToServiceNetworkUnderControl() {
		// Without a Wi-Fi connection, the warning stops control and clears both alarms.
		limit.startControl(app);
		send(WARNING);
		assertFalse("not connected", limit.isSessionControlRunning());
		assertTrue(alarmActions().isEmpty());

		// An SSID outside the service list also stops control.
		connect("Other");
		limit.startControl(app);
		send(WARNING);
		assertFalse("not a service network", limit.isSessionControlRunning());

		connect(GIS);
		// An expiry of Long.MAX_VALUE keeps this entry through any pruning.
		app.getSharedPreferences("false_positives", 0).edit().putLong(GIS, Long.MAX_VALUE).commit();
		limit.startControl(app);
		send(WARNING);
		assertFalse("false positive", limit.isSessionControlRunning());
		assertTrue(alarmActions().isEmpty());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void timeoutActsOnUserChoice() {
		EventDispatcher.getInstance().addListener(this);
		final List<Intent> sessions = new ArrayList<Intent>();
		// Captures the local session broadcast that the disconnect is expected to send.
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				sessions.add(intent);
			}
		}, new IntentFilter(PREFIX + "intent.Session"));
		connect(GIS);

		limit.startControl(app);
		// Setting alarmType to 2 makes the next broadcast the timeout. Extend is expected to
		// dispatch SessionExpiredEvent and start a new session, back at type 1 with both alarms
		// set.
		limit.setAlarmType(2);
		limit.setUserValue("extend");
		send(WARNING);
		assertTrue(events.get(0) instanceof SessionExpiredEvent);
		assertEquals(1, limit.getAlarmType());
		assertEquals(2, alarmActions().size());

		// startControl cleared userValue, so this timeout has no choice and the session state
		// stays as it was.
		limit.setAlarmType(2);
		send(WARNING);
		assertEquals("no choice: nothing more", 2, limit.getAlarmType());
		assertTrue(limit.isSessionControlRunning());

		// Disconnect disables network 3, stops control, drops the alarms and broadcasts the choice
		// locally. Three timeouts give three events.
		limit.setUserValue("disconnect");
		send(WARNING);
		assertFalse(shadowOf(wifi).isNetworkEnabled(3));
		assertFalse(limit.isSessionControlRunning());
		assertTrue(alarmActions().isEmpty());
		assertEquals("disconnect", sessions.get(0).getStringExtra(PREFIX + "SESSION_LIMIT_EVENT"));
		assertEquals(3, events.size());
	}

	@Test
	public void bootDropsExpiredFalsePositivesAndResetsSnooze() {
		// One entry expired long ago and one is due a minute from now; the snooze adds the wakeup
		// alarm.
		long later = System.currentTimeMillis() + 60000;
		app.getSharedPreferences("false_positives", 0).edit().putLong("Old", 1).putLong("New", later).commit();
		scan.process("snooze");
		// The prune broadcast keeps only New and leaves the snooze alone.
		send(PREFIX + "intent.FPositive");
		assertEquals(Collections.singleton("New"), app.getSharedPreferences("false_positives", 0).getAll().keySet());
		assertEquals(ScanNotificationManager.MNstate, scan.snoozeState);

		// Boot is expected to clear the snooze and its alarm and to prune again. That leaves one
		// alarm at New's expiry, because the same PendingIntent is reused rather than duplicated.
		send(Intent.ACTION_BOOT_COMPLETED);
		assertEquals(0, scan.snoozeState);
		assertEquals(Collections.singletonList(PREFIX + "intent.FPositive"), alarmActions());
		assertEquals(later, shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime);
	}

	SessionLimitActivity openDialog() {
		// Clears any choice left from an earlier dialog.
		limit.setUserValue(null);
		// setup runs create, start and resume, so the dialog is already showing when it is
		// fetched.
		SessionLimitActivity activity = Robolectric.buildActivity(SessionLimitActivity.class).setup().get();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		return activity;
	}

	String message() {
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	void click(int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void sessionDialogInTimeoutModeRecordsChoice() {
		// The default config has warn_session_timeout set to true, so the dialog asks to extend or
		// disconnect.
		SessionLimitActivity activity = openDialog();
		assertEquals("Meltavio session limit", shadowOf(dialog).getTitle().toString());
		assertEquals(app.getString(R.string.nl_extend_session), message());
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals("extend", limit.getUserValue());
		assertTrue(activity.isFinishing());

		openDialog();
		click(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("disconnect", limit.getUserValue());
	}

	@Test
	public void sessionDialogInWarnModeOffersOkAlone() {
		// In warn mode there is only an OK button, and pressing it records nothing and keeps the
		// activity open.
		app.getSharedPreferences("config", 0).edit().putBoolean("warn_session_timeout", false).commit();
		SessionLimitActivity activity = openDialog();
		assertEquals(app.getString(R.string.nl_warn_session), message());
		assertNotEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		click(DialogInterface.BUTTON_POSITIVE);
		assertNull(limit.getUserValue());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void sessionDialogShowsConfigTextAndClosesOnBackOrSessionBroadcast() {
		// The message id names another config key whose value is the shown text: m gives
		// Provisioned.
		app.getSharedPreferences("config", 0).edit().putString("session_warning_message_id", "m")
				.putString("m", "Provisioned").commit();
		SessionLimitActivity activity = openDialog();
		assertEquals("Provisioned", message());
		// A local session broadcast dismisses the dialog and finishes the activity, and so does
		// Back.
		LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.meltavio.meltavioWiFi.intent.Session"));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertTrue(activity.isFinishing());

		activity = openDialog();
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void launcherSettingsSwitchFollowsUserSettings() {
		UserSettings settings = UserSettings.getInstance(app);
		SettingsPreferenceActivity activity = Robolectric.buildActivity(SettingsPreferenceActivity.class).setup().get();
		SwitchPreference toggle = (SwitchPreference) activity.findPreference("notifications_preference");
		// The switch starts checked, matching the true default in UserSettings.
		assertTrue("shows UserSettings' default", toggle.isChecked());

		scan.wakeupNotification();
		// Turning the switch off while the notification shows saves false and removes notification
		// 5.
		toggle.getOnPreferenceChangeListener().onPreferenceChange(toggle, false);
		assertFalse(settings.getScanNotificationEnableState());
		assertNull(shadowOf(notifications).getNotification(5));

		// Turning it on while snoozed saves true, ends the snooze and posts the notification at
		// once.
		scan.process("snooze");
		toggle.getOnPreferenceChangeListener().onPreferenceChange(toggle, true);
		assertTrue(settings.getScanNotificationEnableState());
		assertEquals(0, scan.snoozeState);
		assertNotNull("snoozed notification woken", shadowOf(notifications).getNotification(5));
	}

	@Test
	public void settingsEntryOpensManualLogin() {
		SettingsPreferenceActivity activity = Robolectric.buildActivity(SettingsPreferenceActivity.class).setup().get();
		// The third preference on the screen carries the manual login intent.
		Preference manualLogin = activity.getPreferenceScreen().getPreference(2);
		activity.startActivity(manualLogin.getIntent());
		Intent started = shadowOf(activity).getNextStartedActivity();
		// The activity built from the started intent is identified by its title.
		assertEquals("Manual network login",
				Robolectric.buildActivity(ManualNetworkLoginActivity.class, started).setup().get().getTitle().toString());
	}
}
