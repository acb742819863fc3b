/*
 * Turns a NotificationRequest into a system notification and remembers which status-bar id was
 * posted under each tag, so a caller can later cancel by tag alone. postNotification builds and
 * posts the notification, then records tag text to id. cancelNotification removes that record and
 * cancels the id. Both are synchronized on the one shared instance, so a post and a cancel for the
 * same tag never interleave.
 */
package com.meltavio.meltavioWiFi.Ui.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.text.TextUtils;

import com.meltavio.meltavioWiFi.R;
import com.meltavio.meltavioWiFi.Util.App;

import java.util.HashMap;
import java.util.Map;

public class NotificationCenter {

	private static NotificationCenter instance;
	private final Map<String, Integer> ids = new HashMap<String, Integer>();

	public static synchronized NotificationCenter getInstance() {
		if (instance == null)
			instance = new NotificationCenter();
		return instance;
	}

	public synchronized void postNotification(NotificationRequest request, Context context) {
		if (context == null)
			context = App.getContext();
		Notification.Builder builder = new Notification.Builder(context)
				.setSmallIcon(R.drawable.notification_icon)
				.setContentTitle(request.title)
				.setContentText(TextUtils.join("\n", request.messages))
				.setAutoCancel(request.cancelable)
				.setContentIntent(request.contentIntent);
		for (Notification.Action action : request.actions)
			builder.addAction(action);
		notificationManager(context).notify(request.statusBarNotificationId, builder.build());
		// Posting again under the same tag overwrites the id, so a cancel reaches only the latest
		// one.
		ids.put(request.tag.toString(), request.statusBarNotificationId);
	}

	public synchronized void cancelNotification(NotificationTag tag) {
		Integer id = ids.remove(tag.toString());
		if (id != null)
			notificationManager(App.getContext()).cancel(id);
	}

	private static NotificationManager notificationManager(Context context) {
		return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}
}
