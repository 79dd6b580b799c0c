package com.jd.smart.activity.adddevice;

import android.app.Activity;
import android.os.CountDownTimer;

/** Counts the detection's seconds on the arc, asks readyBind again every 5 s, and ends in the failure state. */
class MobileNetCountDownTimer extends CountDownTimer {
    static final int POLL_EVERY_S = 5;
    final AddMobileNetDeviceActivity activity;
    final long total;
    final Activity context;

    MobileNetCountDownTimer(AddMobileNetDeviceActivity activity, long millisInFuture, long interval, Activity context) {
        super(millisInFuture, interval);
        this.activity = activity;
        this.total = millisInFuture;
        this.context = context;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        int elapsed = (int) ((total - millisUntilFinished) / 1000);
        activity.countdownText.setText(String.valueOf(elapsed));
        activity.progressView.setProgress((int) (elapsed * 100 / (total / 1000)), false);
        if (elapsed > 0 && elapsed % POLL_EVERY_S == 0) {
            ReadyBindPoller.poll(activity.productUuid, activity.deviceId, activity.token, new MobileReadyBindCallback(activity));
        }
    }

    @Override
    public void onFinish() {
        activity.countDownTimer = null;
        if (!context.isFinishing()) {
            activity.bindManager.reportError(context, "isDiscovery", "0", "移动网络设备检测超时");
            activity.updateState(2);
        }
    }
}
