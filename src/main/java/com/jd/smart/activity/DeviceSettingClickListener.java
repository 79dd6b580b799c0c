/*
 * Delegates every click to the settings activity's showDeleteCheckDialog and keeps no state beyond
 * the activity reference.
 */
package com.jd.smart.activity;

import android.view.View;

/**
 * Shows the delete-device dialog.
 */
class DeviceSettingClickListener implements View.OnClickListener {
    final DeviceSettingActivity activity;

    DeviceSettingClickListener(DeviceSettingActivity a) {
        this.activity = a;
    }

    public void onClick(View v) {
        activity.showDeleteCheckDialog();
    }
}
