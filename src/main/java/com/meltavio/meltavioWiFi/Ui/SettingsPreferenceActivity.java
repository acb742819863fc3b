/*
 * Builds the settings screen in code: a network category, a notification toggle and an entry that
 * opens ManualNetworkLoginActivity. The toggle is a SwitchPreference from Ice Cream Sandwich
 * onward and a CheckBoxPreference before that. Its value is written to UserSettings on each change
 * and read back into the widget in onResume, so both places must pick the same class by the same
 * SDK check or the casts fail. Enabling it wakes or resets the scan notification depending on
 * ScanNotificationManager's snooze state; disabling it cancels that notification.
 */
package com.meltavio.meltavioWiFi.Ui;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;

import com.meltavio.meltavioWiFi.R;
import com.meltavio.meltavioWiFi.Ui.notification.NotificationCenter;
import com.meltavio.meltavioWiFi.Util.App;
import com.meltavio.meltavioWiFi.Util.ScanNotificationManager;
import com.meltavio.meltavioWiFi.config.UserSettings;

public class SettingsPreferenceActivity extends PreferenceActivity {
	private Preference notificationPreference;
	
	/**
	 * Substitutes the entity name as the first format argument of a localized summary string.
	 */
	private static String formatSummary(String summary, String entity) {
        return String.format(summary, entity);
}   
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        PreferenceManager pm = getPreferenceManager();
        PreferenceScreen rootScreen = pm.createPreferenceScreen(this);

        // Start Network Control category
        PreferenceCategory networkControl = new PreferenceCategory(this);
        networkControl.setTitle(R.string.settings_category_network);
        rootScreen.addPreference(networkControl);

        // Enable network notifications
        Preference notifications;
        // This SDK test must match the one in onResume, which casts the preference to the class
        // chosen here.
        if (App.getAndroidSdkVersion() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            notifications = new SwitchPreference(this);
        }
        else {
            notifications = new CheckBoxPreference(this);
        }    
        // findPreference in onCreate looks the toggle up by this key, so the two must stay equal.
        notifications.setKey("notifications_preference");
        notifications.setTitle(R.string.settings_network_notifications);
        Resources res = getResources();
        notifications.setSummary(formatSummary(res.getString(R.string.settings_network_notifications_summary), res.getString(R.string.entity_name)));
        rootScreen.addPreference(notifications);
        
        // Add manual network login preference
        PreferenceScreen manualLogin = pm.createPreferenceScreen(this);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // Adding the package and class makes the intent explicit, so it resolves only to
        // ManualNetworkLoginActivity in this app.
        intent.setPackage(this.getPackageName()); // Prevent launching external activity
        intent.setClass(this, ManualNetworkLoginActivity.class);
        manualLogin.setIntent(intent);
        manualLogin.setTitle(R.string.settings_network_manual_login);
        manualLogin.setSummary(formatSummary(res.getString(R.string.settings_networks_manual_login_summary), res.getString(R.string.entity_name)));
        rootScreen.addPreference(manualLogin);
        
        setPreferenceScreen(rootScreen);
        notificationPreference = pm.findPreference("notifications_preference");
        notificationPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
        {  	
			@Override
			public boolean onPreferenceChange(Preference notification,
					Object newValue) {
		    	// Both preference classes pass a Boolean here. The setting is saved to
		    	// UserSettings before the notification is woken, reset or cancelled.
		    	UserSettings.getInstance(getApplicationContext()).setScanNotificationEnableState((Boolean) newValue);
		    	if((Boolean) newValue)
        		{
		    		
		    		// When snoozeState equals MNstate, wakeupNotification is called; any other
		    		// state resets the snooze.
		    		if(ScanNotificationManager.getInstance().snoozeState == ScanNotificationManager.MNstate)
		    			ScanNotificationManager.getInstance().wakeupNotification();
		    		else
		    			ScanNotificationManager.getInstance().resetSnoozeNotification();
        		}
        		else
        		{
        			NotificationCenter.getInstance().cancelNotification(ScanNotificationManager.MN); 
        		}
				// Returning true lets the preference accept and persist the new checked state as
				// well.
				return true;
			}
		});
    }
    
    @SuppressWarnings("deprecation")
	@Override
    protected void onResume() {
        super.onResume();
        
        // The widget is refreshed from UserSettings on each resume, so it shows the stored value
        // even if the setting changed while the screen was away.
        boolean notificationsEnabled = UserSettings.getInstance(getApplicationContext()).getScanNotificationEnableState();
        if (App.getAndroidSdkVersion() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {        	
            ((SwitchPreference)notificationPreference).setChecked(notificationsEnabled);
		    	        	
        }
        else {
            ((CheckBoxPreference)notificationPreference).setChecked(notificationsEnabled);
        }
    }
}
