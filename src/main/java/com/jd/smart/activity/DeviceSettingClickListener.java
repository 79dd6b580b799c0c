package com.jd.smart.activity;

import android.view.View;

/**
 * Runs the gesture-lock check.
 */
class DeviceSettingClickListener implements View.OnClickListener {
    final DeviceSettingActivity activity;

    DeviceSettingClickListener(DeviceSettingActivity a) {
        this.activity = a;
    }

    public void onClick(View v) {
        activity.checkGestureLock();
    }
}
