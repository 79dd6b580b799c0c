package com.jd.smart.activity;

import android.view.View;

import com.weltetia.cloud.jbox.utils.MobJaAgentProxy;

/**
 * Reports analytics, then queries timed tasks to decide whether a confirmation prompt is required.
 */
class DeleteDeviceClickListener implements View.OnClickListener {
    final DeviceSettingActivity activity;

    DeleteDeviceClickListener(DeviceSettingActivity a) {
        this.activity = a;
    }

    public void onClick(View v) {
        MobJaAgentProxy.onEvent(activity.activity, "weilian_201607054|32");
        activity.queryTimedTasks(new DeleteConfirmCallback(this));
    }
}
