/*
 * A click listener that closes the prompt dialog and then opens the system Wi-Fi settings screen
 * through the activity's startPageForward.
 */
package com.jd.smart.activity.adddevice;

import android.content.Intent;
import android.view.View;

import com.jd.smart.activity.PromptDialog;

class OpenWifiSettingsListener2 implements View.OnClickListener {

    final Step21Activity activity;
    final PromptDialog dialog;

    OpenWifiSettingsListener2(Step21Activity activity, PromptDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // This action string is the platform's standard Wi-Fi settings action, the same value as
        // Settings.ACTION_WIFI_SETTINGS.
        Intent intent = new Intent("android.settings.WIFI_SETTINGS");
        activity.startPageForward(intent);
    }
}
