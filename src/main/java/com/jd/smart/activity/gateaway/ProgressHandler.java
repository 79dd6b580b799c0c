/*
 * Maps handler messages to the activity's loading indicator: what 1 shows it, what 2 hides it, and
 * any other value is ignored. The tasks and runnables in this package send these two codes with
 * sendEmptyMessage.
 */
package com.jd.smart.activity.gateaway;

import android.os.Handler;
import android.os.Message;

import com.jd.smart.JDBaseActivity;

class ProgressHandler extends Handler {
    final AddDoorContactUI activity;

    ProgressHandler(AddDoorContactUI activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == 1) {
            JDBaseActivity.showLoading(activity);
        } else if (msg.what == 2) {
            JDBaseActivity.hideLoading(activity);
        }
    }
}
