/*
 * Reply handler for a settings-page request: it shows the loading indicator before the request and
 * hides it afterwards. It logs the raw reply under the activity's tag on both success and failure,
 * and passes successful replies to handleApiResult; its result leads to no further step in this
 * handler.
 */
package com.jd.smart.activity;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.utils.ApiResponseHandler;

import org.apache.http.Header;

/**
 * Handles the device-setting request response.
 * 设置页面的回调
 */
class DeviceSettingResponseHandler extends TextResponseHandler {
    final DeviceSettingActivity activity;

    DeviceSettingResponseHandler(DeviceSettingActivity a) {
        this.activity = a;
    }

    public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
        JdLog.logDebug(activity.tag, response);
    }

    public void onFinish() {
        JDBaseActivity.hideLoading(activity);
        super.onFinish();
    }

    public void onStart() {
        JDBaseActivity.showLoading(activity);
        super.onStart();
    }

    public void onSuccess(int statusCode, Header[] headers, String response) {
        JdLog.logDebug(activity.tag, response);
        if (ApiResponseHandler.handleApiResult(activity, response)) {
        }
    }
}
