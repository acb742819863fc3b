/*
 * Plain Activity base with no members; ManualNetworkLoginActivity and UsageDashboard extend it.
 */
package com.meltavio.meltavioWiFi.Ui;

import android.app.Activity;

public class BaseActivity extends Activity {
}
