/*
 * Starts a timed-task query on the activity when the delete control is clicked; a
 * DeleteDialogCallback receives the answer later and decides whether to prompt before unbinding.
 */
package com.jd.smart.activity;

import android.view.View;

class DeleteDeviceClickListener2 implements View.OnClickListener {

    final DeviceSettingActivityV3 activity;

    DeleteDeviceClickListener2(DeviceSettingActivityV3 owner) {
        activity = owner;
    }

    public void onClick(View v) {
        DeviceSettingActivityV3.ResultCallback callback = new DeleteDialogCallback(this);

        activity.queryTimedTaskInfo(callback);
    }
}
