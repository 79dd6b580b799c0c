package com.jd.smart.activity;

import android.os.CountDownTimer;

/**
 * Reloads stream state on every tick and when the countdown finishes.
 */
class DeviceDetailCountDownTimer extends CountDownTimer {
    final DeviceDetailActivity activity;

    DeviceDetailCountDownTimer(DeviceDetailActivity a, long milliseconds, long milliseconds1) {
        super(milliseconds, milliseconds1);
        this.activity = a;
    }

    public void onFinish() {
        activity.loadStreams(activity.feedId);
    }

    public void onTick(long t) {
        activity.loadStreams(activity.feedId);
    }
}
