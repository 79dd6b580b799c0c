/*
 * Sends a prepared command to a device through the JDLink library and reports the outcome. run
 * times the CmdExec call for analytics, logs the reply and parses it. Code 0 posts
 * JDLinkSuccessRunnable to bind the feed. Any other code records the failure with the device's
 * feed id and the msg text, then posts JDLinkFailRunnable. Results reach the UI through
 * runOnUiThread, and the runnables read owner, result and model from this task.
 */
package com.jd.smart.adapter;


import com.ja.analytics.AnalyticsAgent;
import com.jd.smart.activity.adddevice.Step21Activity;
import com.jd.smart.exception.BindFailException;
import com.jd.smart.jdlink.JDLink;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.dev.ActiveResult;
import com.jd.smart.model.dev.ScanDeviceModel;
import com.jd.smart.model.dev.add.Device;
import com.weltetia.cloud.jbox.utils.MobJaAgentProxy;

import org.json.JSONObject;

class JDLinkWriteTask implements Runnable {
    final String cmd;
    final ActiveResult result;
    final ScanDeviceModel model;
    final Device device;
    final ScanResultAdapter owner;

    JDLinkWriteTask(ScanResultAdapter scanResultAdapter, String json, ActiveResult activeResult, ScanDeviceModel deviceModel, Device device1) {
        owner = scanResultAdapter;
        cmd = json;
        result = activeResult;
        model = deviceModel;
        device = device1;
    }

    public void run() {
        try {
            long starttime1 = System.currentTimeMillis();
            String json = JDLink.getInstance().CmdExec(cmd);
            MobJaAgentProxy.onEventDuration(owner.activity, "JDweilink_201506261|13", System.currentTimeMillis() - starttime1);
            JdLog.logAndPersist("", json);
            ((Step21Activity) owner.activity).showDebugToast("" + json);

            JSONObject jsonObj = new JSONObject(json);
            // Success is the exact text 0 in code. msg is read only on failure, and a missing msg
            // throws into the Throwable handler.
            if (jsonObj.getString("code").equals("0")) {
                JdLog.logAndPersist("===URL_ACTIVATE", "");
                owner.activity.runOnUiThread(new JDLinkSuccessRunnable(this));
                MobJaAgentProxy.onEvent(owner.activity, "JDweilink_201506261|12");
            } else {

                JdLog.logAndPersist("", jsonObj.getString("msg"));
                String message = "feedid=" + device.getFeedid() + "Jdlink写入feedid失败:src=" + json + " return=" + jsonObj.getString("msg");
                MobJaAgentProxy.onEvent(owner.activity, "JDweilink_201506261|14", message);
                ((Step21Activity) owner.activity).reportConfigEvent(owner.activity, "isWriteFeedid", "0", message);
                AnalyticsAgent.reportException(owner.activity, new BindFailException(message));
                owner.activity.runOnUiThread(new JDLinkFailRunnable(this));
            }
        } catch (Error e) {
            JdLog.logThrowable(e);
            JdLog.logDefault("so  crash");
            JDLink.reportNativeCrash(e);
        } catch (Throwable e) {
            e.printStackTrace();
            ((Step21Activity) owner.activity).hideLoading(owner.activity);
        }
    }
}
