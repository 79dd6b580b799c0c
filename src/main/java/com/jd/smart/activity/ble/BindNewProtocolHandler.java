/*
 * Text-response callbacks for the new-protocol activate-and-bind request, bound to one
 * BleScanActivity and one product UUID and device ID pair. onStart shows the loading indicator and
 * onFinish hides it, bracketing the request. In between, onFailure reports a network error, or
 * onSuccess checks the API result. Each outcome writes a line to the activity's log and records
 * events through MobJaAgentProxy.
 */
package com.jd.smart.activity.ble;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.utils.ApiResponseHandler;
import com.weltetia.cloud.jbox.utils.MobJaAgentProxy;

import org.apache.http.Header;

class BindNewProtocolHandler extends TextResponseHandler {

    final BleScanActivity activity;
    /**
     * Both IDs are kept only so the success path can pass them on to handleBleBindResponse with
     * the raw response.
     */
    final String productUuid;
    final String deviceId;

    BindNewProtocolHandler(BleScanActivity activity, String productUuid, String deviceId) {
        this.activity = activity;
        this.productUuid = productUuid;
        this.deviceId = deviceId;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        JDBaseActivity.showToast("网络异常，请检查您的网络");
        activity.appendLog("激活绑定失败-新协议");
        JdLog.logAndPersist("BleScanActivity", "激活绑定-新协议 onFailure() responseString = " + responseString);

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
        activity.appendLog("激活绑定开始-新协议");
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        JdLog.logAndPersist("BleScanActivity", "激活绑定-新协议 onSuccess() responseString = " + responseString);

        MobJaAgentProxy.onEvent(activity.activity, "JDweilink_201506261|23");
        MobJaAgentProxy.onEvent(activity.activity, "JDweilink_201506261|25");

        // handleApiResult decides whether the body counts as a successful result. Only then is the
        // bind response processed. Otherwise the user sees a bind-failed toast and the failure
        // event.
        if (ApiResponseHandler.handleApiResult(activity.activity, responseString)) {
            activity.appendLog("激活绑定成功-新协议");

            MobJaAgentProxy.onEvent(activity.activity, "JDweilink_201506261|27");

            activity.handleBleBindResponse(responseString, productUuid, deviceId);
        } else {
            JDBaseActivity.showToast("绑定失败");
            activity.appendLog("激活绑定失败-新协议");

            MobJaAgentProxy.onEvent(activity.activity, "JDweilink_201506261|28");
        }
    }
}
