/*
 * Handles the server reply to an activate-and-bind request started from BleScanActivity, keeping
 * the product UUID and device id so that a successful reply can be passed on to the activity
 * together with them. onStart shows the loading indicator and onFinish hides it, so the two
 * bracket the request. onFailure and onSuccess each log the reply, record analytics events and
 * write the outcome to the activity's log.
 */
package com.jd.smart.activity.ble;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.log.JdLog;
import com.jd.smart.utils.ApiResponseHandler;
import com.weltetia.cloud.jbox.utils.MobJaAgentProxy;

import org.apache.http.Header;
import com.jd.smart.http.TextResponseHandler;

class ActivateBindResponseHandler extends TextResponseHandler {
    final BleScanActivity activity;
    final String productUuid;
    final String deviceId;

    ActivateBindResponseHandler(BleScanActivity activity, String prodUuid, String deviceId) {
        this.activity = activity;
        this.productUuid = prodUuid;
        this.deviceId = deviceId;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        // A network-level failure: the response body is only logged here and is never parsed.
        JDBaseActivity.showToast("网络异常，请检查您的网络");
        activity.appendLog("激活绑定失败");
        JdLog.logAndPersist("BleScanActivity", "激活绑定 onFailure() ：responseString = " + responseString);
        MobJaAgentProxy.onEvent(activity.activity, "JDweilink_201506261|24");
        MobJaAgentProxy.onEvent(activity.activity, "JDweilink_201506261|26");
    }

    @Override
    public void onFinish() {
        super.onFinish();
        JDBaseActivity.hideLoading(activity.activity);
    }

    @Override
    public void onStart() {
        super.onStart();
        JDBaseActivity.showLoading(activity.activity);
        activity.appendLog("激活绑定开始");
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        JdLog.logAndPersist("BleScanActivity", "激活绑定 onSuccess() ：responseString = " + responseString);
        MobJaAgentProxy.onEvent(activity.activity, "JDweilink_201506261|23");
        MobJaAgentProxy.onEvent(activity.activity, "JDweilink_201506261|25");
        // A transport success is not enough. handleApiResult judges the response body, and only a
        // true result passes the reply and both stored ids to handleBindResponse. Otherwise a
        // failure toast is shown.
        boolean flag = ApiResponseHandler.handleApiResult(activity.activity, responseString);
        if (flag) {
            activity.appendLog("激活绑定成功");
            MobJaAgentProxy.onEvent(activity.activity, "JDweilink_201506261|27");
            activity.handleBindResponse(responseString, productUuid, deviceId);
        } else {
            JDBaseActivity.showToast("绑定失败");
            activity.appendLog("激活绑定失败");
            MobJaAgentProxy.onEvent(activity.activity, "JDweilink_201506261|28");
        }

    }
}
