/*
 * Handles the HTTP reply to a device activation request. It either passes the returned credentials
 * on to the bind flow or reports the failure. onStart marks the device's MAC as in progress in
 * manager.activatingMacs and shows the loading view, and onFinish hides it again. onSuccess reads
 * status and error from the JSON body: an error object shows or reports the failure, and status
 * "0" parses result into an ActiveResult and calls manager.startBindFlow. Every failure path
 * removes the MAC from activatingMacs so it does not stay marked.
 */
package com.jd.smart.utils.bind;

import android.widget.Toast;

import com.jd.smart.JDBaseFragmentActivty;
import com.jd.smart.activity.adddevice.AddDeviceActivity;
import com.jd.smart.fragment.addDevice.BindingFragment;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.dev.ActiveResult;
import com.jd.smart.model.dev.ScanDeviceModel;
import com.weltetia.cloud.jbox.utils.MobJaAgentProxy;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 激活的通用处理辑
 */
class ActivateHandler extends TextResponseHandler {
    /**
     * Shared binding state: the activity, listener, gson and the activatingMacs set are all read
     * from it.
     */
    final BindManager manager;
    /**
     * Time in milliseconds when the activation request was sent; onSuccess subtracts it to report
     * how long the reply took.
     */
    final long startTime;
    final ScanDeviceModel device;

    ActivateHandler(BindManager manager, ScanDeviceModel model, long startTime) {
        this.manager = manager;
        this.device = model;
        this.startTime = startTime;
    }

    @Override
    public void onFailure(int id, Header[] headers, String response, Throwable error) {
        // The MAC is released before the toast and the report, so it is freed even if a later step
        // throws.
        manager.activatingMacs.remove(device.getMac());
        JdLog.logAndPersist("URL_ACTIVATE===onFailure", response);
        Toast.makeText(manager.activity, "请检查您的网络", Toast.LENGTH_LONG).show();
        // After the event, the failure goes to AddDeviceActivity.startBind with step "isActive"
        // and result "0"; manager.activity must be an AddDeviceActivity or the cast throws
        // ClassCastException.
        MobJaAgentProxy.onEvent(manager.activity, "JDweilink_201506261|9");
        ((AddDeviceActivity) manager.activity).startBind("isActive", "0", "因为http协议层失败，msg=" + error.getMessage(), null);
    }

    //请求完成
    @Override
    public void onFinish() {
        super.onFinish();
        JDBaseFragmentActivty.hideLoading(manager.activity);
        JdLog.logAndPersist("===URL_ACTIVATE", "获取完成激活feedid和accesskey");
    }

    //请求开始
    @Override
    public void onStart() {
        super.onStart();
        // Marks the device as being activated; it is removed on every failure path below, and by
        // WriteFeedidTask's finally block once the feed id write ends.
        manager.activatingMacs.add(device.getMac());
        JDBaseFragmentActivty.showLoading(manager.activity);
        BindingFragment.log("开始获取feedid等数据：" + device.getMac());
        JdLog.logAndPersist("===URL_ACTIVATE", "");
    }

    //激活返回的结果包含 status、error 和 result（feed_id、access_key）
    @Override
    public void onSuccess(int id, Header[] headers, String response) {
        // 响应中含有access_key，不写入日志
        JdLog.logAndPersist("URL_ACTIVATE===onSuccess", "statusCode=" + id);
        MobJaAgentProxy.onEvent(manager.activity, "JDweilink_201506261|7");
        // Round-trip time: a request started at 1000 ms and answered at 3500 ms reports 2500 ms.
        long timeOff = System.currentTimeMillis() - startTime;
        MobJaAgentProxy.onEventDuration(manager.activity, "JDweilink_201506261|8", timeOff);//激活返回数据
        try {
            JSONObject jsonObject = new JSONObject(response);
            // getString throws JSONException when status or error is missing; the catch below then
            // frees the MAC and hides the loading view.
            String status = jsonObject.getString("status");//激活时候的状态

            //有error节点证明是不正常的
            String errerInforStr = jsonObject.getString("error");
            // A JSON null in the error field is read back as the text "null", so only a real error
            // object enters this branch.
            if (errerInforStr != null && !errerInforStr.equals("null")) {
                manager.activatingMacs.remove(device.getMac());
                JSONObject errorJsonObject = new JSONObject(errerInforStr);
                String errorCode = errorJsonObject.getString("errorCode");
                final String errorInfo = errorJsonObject.getString("errorInfo");
                // Error code 1005 goes straight to the listener as a failed bind, skipped if the
                // activity is finishing; any other code shows errorInfo and reports the failure to
                // AddDeviceActivity.
                if (errorCode.equals("1005")) {
                    if (!manager.activity.isFinishing()) {
                        if (manager.listener != null)
                            manager.listener.onDeviceBindFailed(device);
                    }
                } else {
                    Toast.makeText(manager.activity, errorInfo, Toast.LENGTH_SHORT).show();
                    ((AddDeviceActivity) manager.activity).startBind("isActive", "0", response + "", null);
                    MobJaAgentProxy.onEvent(manager.activity, "JDweilink_201506261|11");
                }
            }
            // Only status "0" moves on: result holds feed_id and access_key, parsed with the
            // shared gson and passed with the device to manager.startBindFlow, and the MAC stays
            // marked for that next step.
            if ("0".equals(status)) {
                String strResult = jsonObject.getString("result");
                ActiveResult result = manager.gson.fromJson(strResult, ActiveResult.class);
                MobJaAgentProxy.onEvent(manager.activity, "JDweilink_201506261|10");//激活成功并有结果
                manager.startBindFlow(result, device);
            } else {
                // Any other status ends the attempt and frees the MAC.
                manager.activatingMacs.remove(device.getMac());
            }
        } catch (JSONException e) {
            // A malformed body also frees the MAC and hides the loading view.
            manager.activatingMacs.remove(device.getMac());
            e.printStackTrace();
            JDBaseFragmentActivty.hideLoading(manager.activity);
        }
    }
}
