/*
 * Routes broadcasts by action. Three scan-notification actions go straight to
 * ScanNotificationManager. Every other action first fetches the vibrator, notification and
 * connection services and registers notification id 7 with the WiFi session limit, then handles
 * usage alerts, session limit alarms, or boot and false-positive refresh. A session limit alarm
 * runs in two stages keyed by the session limit's alarm type: the first stage warns the user and
 * sets the type to 2, and a later alarm with type 2 expires the session and acts on the choice
 * SessionLimitActivity stored. A failed precondition cancels the alert instead.
 */
package com.meltavio.meltavioWiFi.Ui;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;

import com.meltavio.meltavioWiFi.R;
import com.meltavio.meltavioWiFi.Ui.notification.NotificationCenter;
import com.meltavio.meltavioWiFi.Ui.notification.NotificationMessage;
import com.meltavio.meltavioWiFi.Ui.notification.NotificationRequest;
import com.meltavio.meltavioWiFi.Ui.notification.NotificationTag;
import com.meltavio.meltavioWiFi.Ui.notification.NotificationTitle;
import com.meltavio.meltavioWiFi.Ui.notification.NotificationType;
import com.meltavio.meltavioWiFi.Util.Logger;
import com.meltavio.meltavioWiFi.Util.ScanNotificationManager;
import com.meltavio.meltavioWiFi.conn.ConnectionManager;
import com.meltavio.meltavioWiFi.conn.wlan.FalsePositiveManager;
import com.meltavio.meltavioWiFi.event.EventDispatcher;
import com.meltavio.meltavioWiFi.event.SessionExpiredEvent;
import com.meltavio.meltavioWiFi.model.AccessType;
import com.meltavio.meltavioWiFi.network.NetworkManager;
import com.meltavio.meltavioWiFi.policy.PolicyManager;

import java.util.List;

public class NotificationReceiver extends BroadcastReceiver {
	
	private final String logTag = "OM.NotificationReceiver";
	/**
	 * Status bar id for the session alert. It is the id handed to trackNotification and the id
	 * cancelled when the session expires, so the warning is replaced or removed rather than
	 * duplicated.
	 */
	private final int notificationId = 7;
	Vibrator vibrator;
	/**
	 * Static, so it is shared by all receiver instances; it is reassigned on each broadcast that
	 * reaches the non-scan branch.
	 */
	private static NotificationManager notificationManager;
	private ConnectionManager connectionManager = null;
	private FalsePositiveManager falsePositiveManager;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.i(logTag, "intent=" + intent);
		String action = intent.getAction();
		
		// The three scan actions are checked before any system service is fetched, so they do no
		// service lookups and no session tracking.
		if (action != null && action.equals("com.meltavio.meltavioWiFi.intent.NotifySnoozeResult")) {
			Logger.ui(logTag, "Received SNOOZE intent from scan notification Result");
			ScanNotificationManager.getInstance().process("snooze");
		} else if (action != null && action.equals("com.meltavio.meltavioWiFi.intent.NotifyDontResult")) {
			Logger.ui(logTag, "Received Dont notify intent from scan notification Result");
			ScanNotificationManager.getInstance().process("dontNotify");
		} else if(action != null && action.equals("com.meltavio.meltavioWiFi.Util.wakeupScanNotification")){
			ScanNotificationManager.getInstance().wakeupNotification();
		}else {
		
			// The Warning branch below reads vibrator, notificationManager and connectionManager,
			// so these assignments must stay ahead of the action dispatch.
			vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
			notificationManager = (NotificationManager) context.getSystemService(
					Context.NOTIFICATION_SERVICE);
			connectionManager = ConnectionManager.getInstance(context);
			// Runs for every non-scan action, including usage and boot broadcasts, not just
			// session alarms.
			PolicyManager.getInstance().getWIFISessionLimit().trackNotification(notificationManager, notificationId);
		
			if (action.equals("com.meltavio.meltavioWiFi.Usage.Alert")) {
				Logger.ui(logTag, "displaying usage notification");
				// The threshold defaults to 0 when the extra is absent. For example, a threshold
				// of 80 is substituted into exceeded_threshold to form the title.
				int exceeded = intent.getIntExtra(
						"threshold", 0);
				String title = String.format(context.getString(R.string.exceeded_threshold),
                        exceeded);
               
				CharSequence message = String.format(context.getResources().getString(R.string.press_to_launch),
                		context.getResources().getString(R.string.app_name));
				// Uses status bar id 0, distinct from the session alert's 7, so the two never
				// replace each other. The tap opens UsageDashboard, and FLAG_UPDATE_CURRENT
				// refreshes the extras of an existing PendingIntent with request code 0.
				NotificationRequest n = new NotificationRequest( new NotificationTag("Usage_Notification"),NotificationType.RichStatusBarNotification).addMessage(new NotificationMessage(
						message.toString())).setTitle(new NotificationTitle(title)).setCancelable(true).setStatusBarNotificationId(0)
						.setContentIntent(PendingIntent.getActivity(context, 0,
						new Intent(context, UsageDashboard.class)
						.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
								| Intent.FLAG_ACTIVITY_CLEAR_TOP)
						.putExtra("OM", 0)
                        .putExtra("com.meltavio.meltavioWiFi.EXTRA_SUPPRESS_SPLASH", true), PendingIntent.FLAG_UPDATE_CURRENT));

				NotificationCenter.getInstance().postNotification(n,null);
							}
			else if (action.equals("com.meltavio.meltavioWiFi.Util.Warning")) {
				Logger.d(logTag, "Session limit alarm recieved");

				// All three guards must pass: WiFi connected, session control running and the
				// active network's access type GIS. Otherwise the alert is cancelled at the
				// matching else.
				if (ConnectionManager.getInstance(context).isWifiConnected() 
						&& PolicyManager.getInstance().getWIFISessionLimit().isSessionControlRunning()) {
					if (NetworkManager.getInstance().getActiveNetwork()
							.getAccessType() == AccessType.GIS) {
						// Alarm type 2 is set at the warning stage below, so seeing it here means
						// the warning already ran and this alarm is the expiry.
						if (PolicyManager.getInstance()
								.getWIFISessionLimit().getAlarmType() == 2) {
							
							// The expiry event is dispatched and the warning notification (id 7)
							// removed before the user's choice is acted on.
							EventDispatcher.getInstance().dispatchEvent(new SessionExpiredEvent(), 4);
							notificationManager.cancel(notificationId);
							Logger.ui(logTag, "executing session time out");
						
							// The value comes from SessionLimitActivity's buttons. "extend"
							// restarts control for a new period, "disconnect" ends the session,
							// and otherwise the method just returns after the expiry event.
							if (PolicyManager.getInstance().getWIFISessionLimit().getUserValue() == "extend") {
								Logger.ui(logTag, "extending session time ");
								PolicyManager.getInstance().getWIFISessionLimit().startControl(context);
								return;
							} else if (PolicyManager.getInstance().getWIFISessionLimit().getUserValue() == "disconnect") {
								Logger.ui(logTag, "disconnecting because of session time out");
								PolicyManager.getInstance().getWIFISessionLimit().handleDisconnect(context);
								// Local broadcast that SessionLimitActivity listens for, so an
								// open warning dialog closes once the disconnect happens.
								Intent broadcastIntent = new Intent("com.meltavio.meltavioWiFi.intent.Session");
								broadcastIntent.putExtra("com.meltavio.meltavioWiFi.SESSION_LIMIT_EVENT", "disconnect");
						        LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);
								return;
							}
							return;
						}			
						
						// WiFi is checked again; if it has dropped since the first guard, the
						// alert is cancelled rather than shown.
						if (connectionManager.isWifiConnected()) {
							Logger.ui(logTag, "displaying session limit alert");
							String notificationMessage = context
									.getResources().getString(
											R.string.session_limit_alert);
							
							// Set before the warning is shown so the next alarm takes the expiry
							// path above.
							PolicyManager.getInstance().getWIFISessionLimit().setAlarmType(2);
							Intent i = new Intent(context,
									SessionLimitActivity.class);
							// NEW_TASK is needed because the activity is started from a receiver's
							// context rather than an activity.
							i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						
							ComponentName topActivity;
							ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
							// Only the top task is inspected. If its top activity belongs to
							// another package, the app counts as in the background. An empty list
							// leaves the flag false, so the activity is launched directly.
							List<ActivityManager.RunningTaskInfo> taskList = activityManager.getRunningTasks(1);
						
							boolean isAppInBackground = false;
						
							if(!taskList.isEmpty()) {
								topActivity = taskList.get(0).topActivity;
								if (!topActivity.getPackageName().equals(context.getPackageName())) {
									Logger.i(Logger.getTag(this), "app in background");
									isAppInBackground = true;
								}
							}
						
							// In the background the phone vibrates for 300 ms and a notification
							// with id 7 is posted whose tap opens SessionLimitActivity with action
							// "session". In the foreground the dialog activity is started at once.
							if(isAppInBackground){
								vibrator.vibrate(300);
								CharSequence alert = String.format(context.getResources().getString(R.string.press_to_launch),
				                		context.getResources().getString(R.string.alert_dialog));
								NotificationRequest n = new NotificationRequest(
										new NotificationTag("SessionAlert"),NotificationType.RichStatusBarNotification)
										.addMessage(new NotificationMessage(alert.toString())).setTitle(new NotificationTitle(notificationMessage))
										.setCancelable(true).setStatusBarNotificationId(
												notificationId)
										.setContentIntent(PendingIntent.getActivity(context, 0,
												new Intent(context, SessionLimitActivity.class).setAction("session")
												.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
												.putExtra("OM", 0)
		                                        .putExtra("com.meltavio.meltavioWiFi.EXTRA_SUPPRESS_SPLASH", true)
		                                        .putExtra("com.meltavio.meltavioWiFi.NOTIFICATION_LAUNCH", true), PendingIntent.FLAG_UPDATE_CURRENT));
								
            					NotificationCenter.getInstance().postNotification(n,null);							
								}
							else{
								context.startActivity(i);
							}
							
						} else {
							PolicyManager.getInstance().getWIFISessionLimit().cancelAlert(context);
						}
					} else {
						PolicyManager.getInstance().getWIFISessionLimit().cancelAlert(context);
					}
				} else {
					PolicyManager.getInstance().getWIFISessionLimit().cancelAlert(context);
				}
			} else if (action.equals(Intent.ACTION_BOOT_COMPLETED)||action.equals("com.meltavio.meltavioWiFi.intent.FPositive")) {				
				falsePositiveManager = FalsePositiveManager.getInstance();
				falsePositiveManager.initialize(context);
				FalsePositiveManager.getInstance().checkFalsePositiveList(false);
				if(action.equals(Intent.ACTION_BOOT_COMPLETED)){					
					ScanNotificationManager.getInstance().resetSnoozeNotification();
				}				
			}
		}
	}

}
