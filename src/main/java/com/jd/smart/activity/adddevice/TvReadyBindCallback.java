package com.jd.smart.activity.adddevice;

import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.utils.ApiResponseHandler;

import org.apache.http.Header;

/** Ready: the device list opens; not yet: the 40 s check runs (it asks again at each 4 s tick). */
class TvReadyBindCallback extends TextResponseHandler {
    final AddTVDeviceActivity activity;

    TvReadyBindCallback(AddTVDeviceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String response) {
        if (activity.isFinishing()) {
            return;
        }
        if (ApiResponseHandler.isApiSuccessNoLogin(activity, response)) {
            activity.cancelCountDown();
            ReadyBindPoller.openDeviceList(activity, activity.bindManager);
        } else if (activity.countDownTimer == null) {
            activity.startCountDown(activity);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
        if (!activity.isFinishing() && activity.countDownTimer == null) {
            activity.startCountDown(activity);
        }
    }
}
