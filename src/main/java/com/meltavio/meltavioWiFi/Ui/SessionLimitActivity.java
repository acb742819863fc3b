/*
 * Shows the WiFi session limit dialog and records the user's answer on WifiSessionLimit, where
 * NotificationReceiver reads it when the session expires. When warnSessionTimeout() is true the
 * dialog offers OK, which stores "extend", and Cancel, which stores "disconnect". Otherwise only
 * OK is shown, and it cancels the dialog without storing a value. A local receiver for the
 * "Session" action closes the dialog and finishes the activity when a disconnect happens
 * elsewhere; it is registered in onCreate and unregistered in onDestroy with the same application
 * context.
 */
package com.meltavio.meltavioWiFi.Ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;

import com.meltavio.meltavioWiFi.R;
import com.meltavio.meltavioWiFi.Util.App;
import com.meltavio.meltavioWiFi.Util.Logger;
import com.meltavio.meltavioWiFi.Util.StringUtil;
import com.meltavio.meltavioWiFi.config.ConfigManager;
import com.meltavio.meltavioWiFi.policy.PolicyManager;
import com.meltavio.meltavioWiFi.policy.WifiSessionLimit;

public class SessionLimitActivity extends BaseActivity {

	WifiSessionLimit wifiSessionLimit;
	AlertDialog.Builder dialogBuilder;
	AlertDialog dialog;
	Context context;
	/**
	 * Dismisses the dialog field created in onCreate and closes the activity; the logged extra is
	 * the event name, such as "disconnect".
	 */
	private BroadcastReceiver sessionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.d("OM.SessionLimitActivity", intent.getStringExtra("com.meltavio.meltavioWiFi.SESSION_LIMIT_EVENT"));
			dialog.dismiss();
			SessionLimitActivity.this.finish();
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application context is kept so unregistering in onDestroy uses the same
		// LocalBroadcastManager instance that registration used.
		context = getApplicationContext();
		IntentFilter sessionFilter = new IntentFilter();
		sessionFilter.addAction("com.meltavio.meltavioWiFi.intent.Session");
		LocalBroadcastManager.getInstance(context).registerReceiver(sessionReceiver, sessionFilter);
		wifiSessionLimit = PolicyManager.getInstance().getWIFISessionLimit();
		// The localized text is looked up by the session limit's warning message id. When it is
		// null or empty, a built-in string is chosen instead: the extend text if
		// warnSessionTimeout() is true, the plain warning otherwise.
		String message = ConfigManager.getInstance(
				getApplicationContext()).getLocalize().getResourceValue(wifiSessionLimit.getWarningMessageId());
		
		String title = String.format(getResources().getString(R.string.nl_ipass_message),getResources().getString(R.string.entity_name));
		
		if(StringUtil.isNullOrEmpty(message)){
			if(wifiSessionLimit.warnSessionTimeout()){
				message = getString(R.string.nl_extend_session);
			}else{
				message = getString(R.string.nl_warn_session);
			}
		}
		dialogBuilder = new AlertDialog.Builder(SessionLimitActivity.this);
		dialogBuilder.setTitle(title);
		dialogBuilder.setMessage(message);
		if(!App.isBranded())
			dialogBuilder.setIcon(R.drawable.msg_icon_red);
		else
			dialogBuilder.setIcon(R.drawable.notification_icon);
		dialogBuilder.setPositiveButton(R.string.Ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						if (wifiSessionLimit.warnSessionTimeout()) {
							wifiSessionLimit
									.setUserValue("extend");
							SessionLimitActivity.this.finish();
						}
					}
				});
		if (wifiSessionLimit.warnSessionTimeout()) {
			dialogBuilder.setNegativeButton(R.string.Cancel,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.cancel();
							wifiSessionLimit
									.setUserValue("disconnect");
							SessionLimitActivity.this.finish();
						}
					});
		}
		dialog = dialogBuilder.create();
		dialog.show();
		// Touches outside the dialog do not close it, so the user must use a button or the back
		// key.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// The first back press, with repeat count 0, finishes the activity without storing
				// a user value. Returning false still lets the dialog handle the key itself.
				if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() ==0){
					SessionLimitActivity.this.finish();
				}
				return false;
			}
		});		
	}
	@Override
	public void onDestroy() {
		LocalBroadcastManager.getInstance(context).unregisterReceiver(sessionReceiver);
		super.onDestroy();
	}
}
