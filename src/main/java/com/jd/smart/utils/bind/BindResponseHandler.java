/*
 * Handles the HTTP reply to a bind request for a device that has already been activated. It turns
 * that reply into calls to AddDeviceActivity.startBind and to the listener. The handler carries
 * the ActiveResult from activation, so a successful bind can store the feed id and access key on
 * the ScanDeviceModel. onSuccess counts the reply as a success when status is "0" or the error
 * code is "2005". On success it saves a bind record and notifies onDeviceBound; otherwise it
 * reports the failure to analytics and calls onDeviceBindFailed. Transport failures go through
 * onFailure, and onFinish hides the loading view in both cases.
 */
package com.jd.smart.utils.bind;

import android.text.TextUtils;
import android.widget.Toast;

import com.ja.analytics.AnalyticsAgent;
import com.jd.smart.JDBaseFragmentActivty;
import com.jd.smart.activity.adddevice.AddDeviceActivity;
import com.jd.smart.exception.BindFailException;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.dev.ActiveResult;
import com.jd.smart.model.dev.ScanDeviceModel;
import com.jd.smart.utils.NumberUtils;
import com.weltetia.cloud.jbox.utils.MobJaAgentProxy;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 绑定操作处理回复
 */
class BindResponseHandler extends TextResponseHandler {
    final BindManager manager;
    /**
     * Feed id and access key from activation, copied onto the device on success.
     */
    final ActiveResult result;
    final ScanDeviceModel device;

    BindResponseHandler(BindManager manager, ActiveResult result, ScanDeviceModel model) {
        this.manager = manager;
        this.result = result;
        this.device = model;
    }

    //绑定失败
    @Override
    public void onFailure(int id, Header[] headers, String response, Throwable error) {
        JdLog.logAndPersist("URL_BIND====onFailure", response);
        Toast.makeText(manager.activity, "", Toast.LENGTH_SHORT).show();
        // Reports the failed step as "isBind" with result "0" and the transport error message,
        // then tells the listener; manager.activity must be an AddDeviceActivity.
        MobJaAgentProxy.onEvent(manager.activity, "WIFI_Bind_Net_Fail");//绑定失败
        ((AddDeviceActivity) manager.activity).startBind("isBind", "0", "因为网络原因失败:" + error.getMessage(), null);
        if (manager.listener != null)
            manager.listener.onDeviceBindFailed(device);
    }

    @Override
    public void onFinish() {
        super.onFinish();
        JdLog.logAndPersist("===URL_BIND", "");
        JDBaseFragmentActivty.hideLoading(manager.activity);
    }

    @Override
    public void onStart() {
        super.onStart();
        JdLog.logAndPersist("===URL_BIND", "");
    }

    @Override
    public void onSuccess(int id, Header[] headers, String response) {
        MobJaAgentProxy.onEvent(manager.activity, "WIFI_Bind_Net_OK");
        JdLog.logAndPersist("URL_BIND===onSuccess", response);
        try {
            JSONObject jsonObject = new JSONObject(response);
            // status and error must both be present, even on success, or getString throws and the
            // outer catch only logs it.
            String bindStatus = jsonObject.getString("status");
            String strError = jsonObject.getString("error");
            String errorCode = "";
            // errorCode stays empty when status is "0", so the error object is parsed only for a
            // non-zero status.
            if (!"0".equals(bindStatus)) {
                JSONObject jsonObject2 = new JSONObject(strError);
                errorCode = jsonObject2.getString("errorCode");
                jsonObject2.getString("errorInfo");
            }
            // Failure needs a non-zero status and a code other than "2005": status "1" with code
            // "2005" takes the success branch just like status "0", while status "1" with any
            // other code fails.
            if (!"0".equals(bindStatus) && !"2005".equals(errorCode)) {
                MobJaAgentProxy.onEvent(manager.activity, "JDweilink_201506261|16");
                MobJaAgentProxy.onEvent(manager.activity, "JDweilink_201506261|18");

                //上传到Analytics系统
                AnalyticsAgent.reportException(manager.activity, new BindFailException("" + response));

                ((AddDeviceActivity) manager.activity).startBind("isBind", "0", response + "", null);
                if (manager.listener != null)
                    manager.listener.onDeviceBindFailed(device);
            } else {
                ((AddDeviceActivity) manager.activity).startBind("isBind", "1", "success", result.getFeed_id());
                //记录feedid 入库
                BindManager.saveBindRecord(Long.parseLong(result.getFeed_id()), NumberUtils.convertMac(device.getMac()), manager.scanResult.qrCode, manager.scanResult.productModel.getProduct_uuid(), manager.scanResult.productModel.getName());
                // The record saved just above needs a numeric feed_id; otherwise Long.parseLong
                // throws NumberFormatException and the outer catch skips the listener.
                if (manager.listener != null) {
                    String deviceName = "";
                    // The device name is read in its own try, so a reply without a result object
                    // only logs the error and keeps the current name.
                    try {
                        JSONObject jo = new JSONObject(response).optJSONObject("result");
                        deviceName = jo.optString("device_name");
                    } catch (Exception e) {
                        JdLog.logThrowable(e);
                    }
                    if (!TextUtils.isEmpty(deviceName))
                        device.setName(deviceName);
                    // The model gets the activation credentials and bind_status 1 before
                    // onDeviceBound sees it.
                    device.setFeedid(result.getFeed_id());
                    device.setAccesskey(result.getAccess_key());
                    device.setBind_status(1);
                    manager.listener.onDeviceBound(device);
                }
            }
        } catch (Exception e) {
            JdLog.logThrowable(e);
        }
    }
}
