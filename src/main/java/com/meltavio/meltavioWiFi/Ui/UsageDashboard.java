package com.meltavio.meltavioWiFi.Ui;

/** Its content lies outside this code. */
public class UsageDashboard extends BaseActivity {
}
