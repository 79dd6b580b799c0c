/*
 * Handles the text response for a request made by DeviceSettingActivityV3. It shows the activity's
 * loading indicator in onStart and hides it in onFinish, so the pair brackets the request. It logs
 * the body under the activity's logTag on both success and failure.
 */
package com.jd.smart.activity;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.utils.ApiResponseHandler;

import org.apache.http.Header;

class DeviceSettingV3ResponseHandler extends TextResponseHandler {

    final DeviceSettingActivityV3 activity;

    DeviceSettingV3ResponseHandler(DeviceSettingActivityV3 owner) {
        super();
        activity = owner;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {
        JdLog.logInfo(this.activity.logTag, responseString);

    }

    @Override
    public void onFinish() {
        JDBaseActivity.hideLoading(this.activity);
        super.onFinish();
    }

    @Override
    public void onStart() {
        // Loading is shown before the base onStart runs, and onFinish hides it again before the
        // base onFinish.
        JDBaseActivity.showLoading(this.activity);
        super.onStart();
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        // The whole body is logged before the API result check, so error replies are recorded too.
        JdLog.logInfo(this.activity.logTag, responseString);
        // the response is only checked, nothing else is done with it
        if (ApiResponseHandler.handleApiResult(activity, responseString)) {

        }
    }
}
