/*
 * Sends every click on to the owning activity's checkGestureLock, so the gesture-lock logic stays
 * in the activity.
 */
package com.jd.smart.activity;

import android.view.View;

class GestureLockClickListener implements View.OnClickListener {

    final DeviceSettingActivityV3 activity;

    GestureLockClickListener(DeviceSettingActivityV3 owner) {
        activity = owner;
    }

    public void onClick(View view) {
        activity.checkGestureLock();
    }
}
