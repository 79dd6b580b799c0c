/*
 * Runs on the Timer's own thread and asks the owning activity's bleManager to upload its pending
 * data.
 */
package com.jd.smart.activity.ble;

import java.util.TimerTask;

class ActivityTimerTask extends TimerTask {
    final BleBaseActivity activity;

    ActivityTimerTask(BleBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.bleManager.uploadPendingData();
    }
}
