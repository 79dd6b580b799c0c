/*
 * Click handler that opens the system Wi-Fi settings screen, using the action string of
 * Settings.ACTION_WIFI_SETTINGS, through the activity's startPageForward.
 */
package com.jd.smart.activity.adddevice;

import android.content.Intent;
import android.view.View;

class OpenWifiSettingsListener implements View.OnClickListener {
    final Step21Activity activity;

    OpenWifiSettingsListener(Step21Activity step21Activity) {
        activity = step21Activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent("android.settings.WIFI_SETTINGS");
        activity.startPageForward(intent);
    }

}
