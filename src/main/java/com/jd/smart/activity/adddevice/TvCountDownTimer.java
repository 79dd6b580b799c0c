package com.jd.smart.activity.adddevice;

import android.app.Activity;
import android.os.CountDownTimer;

/** Asks readyBind again at each tick; when the time is up the page shows the failure state. */
class TvCountDownTimer extends CountDownTimer {
    final AddTVDeviceActivity activity;
    final Activity context;

    TvCountDownTimer(AddTVDeviceActivity activity, long millisInFuture, long interval, Activity context) {
        super(millisInFuture, interval);
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        ReadyBindPoller.poll(activity.productUuid, activity.deviceId, activity.token, new TvReadyBindCallback(activity));
    }

    @Override
    public void onFinish() {
        activity.countDownTimer = null;
        if (!context.isFinishing()) {
            activity.bindManager.reportError(context, "isDiscovery", "0", "电视设备检测超时");
            activity.updateState(2);
        }
    }
}
