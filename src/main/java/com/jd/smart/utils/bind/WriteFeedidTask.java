/*
 * Writes the feed id to the device by running a JDLink command. It retries until the command
 * returns code "0" or five attempts have been used. Success posts WriteSuccessRunnable to the UI
 * thread, which moves on to BindManager.bindDevice. Failure reports the error and posts
 * WriteFailRunnable. In every case the device's MAC is removed from BindManager.activatingMacs at
 * the end.
 */
package com.jd.smart.utils.bind;


import com.ja.analytics.AnalyticsAgent;
import com.jd.smart.JDBaseFragmentActivty;
import com.jd.smart.activity.adddevice.AddDeviceActivity;
import com.jd.smart.exception.BindFailException;
import com.jd.smart.jdlink.JDLink;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.dev.ActiveResult;
import com.jd.smart.model.dev.ScanDeviceModel;
import com.jd.smart.model.dev.add.Device;
import com.weltetia.cloud.jbox.utils.MobJaAgentProxy;

import org.json.JSONObject;

/**
 * 写入动作任务
 */
class WriteFeedidTask implements Runnable {
    final BindManager host;
    final String command;
    final ActiveResult result;
    final ScanDeviceModel model;
    final Device device;


    WriteFeedidTask(BindManager host, String command, ActiveResult result, ScanDeviceModel model, Device device) {
        this.host = host;
        this.command = command;
        this.result = result;
        this.model = model;
        this.device = device;
    }

    public void run() {
        JSONObject jsonObject = null;
        String code = "-1";
        String dest = "";
        try {
            //检测重试次数和code
            while (!code.equals("0") && host.retryCount < 5) {
                host.retryCount++;
                long start = System.currentTimeMillis();
                //写到设备的feedid
                dest = JDLink.getInstance().CmdExec(command);
                long timeSpan = System.currentTimeMillis() - start;
                MobJaAgentProxy.onEventDuration(host.activity, "JDweilink_201506261|13", timeSpan);//写入feedid耗时
                JdLog.logAndPersist("", host.retryCount + "..." + dest);
                jsonObject = new JSONObject(dest);
                // A non-JSON reply or a missing code throws and ends the retries through the
                // catches below.
                code = jsonObject.getString("code");
            }
            host.retryCount = 0;
            if (code.equals("0")) {
                JdLog.logAndPersist("===URL_ACTIVATE", host.retryCount + "");
                //写入成功
                host.activity.runOnUiThread(new WriteSuccessRunnable(this));
                MobJaAgentProxy.onEvent(host.activity, "JDweilink_201506261|12");
            } else {//写入失败
                // jsonObject holds the last failed reply.
                String msg = jsonObject.getString("msg");
                JdLog.logAndPersist("", msg);
                String errorMsg = "feedid=" + device.getFeedid() + "Jdlink写入feedid失败:src=" + dest + " return=" + msg;
                MobJaAgentProxy.onEvent(host.activity, "JDweilink_201506261|14", errorMsg);
                ((AddDeviceActivity) host.activity).startBind("isWriteFeedid", "0", errorMsg, null);
                AnalyticsAgent.reportException(host.activity, new BindFailException(errorMsg));
                host.activity.runOnUiThread(new WriteFailRunnable(this));
            }
        } catch (Error error) {
            if (host.listener != null) {
                host.listener.onDeviceBindFailed(model);
            }
            JdLog.logThrowable(error);
            JdLog.logDefault("so  crash");
            JDLink.reportNativeCrash(error);
        } catch (Throwable e) {
            if (host.listener != null) {
                host.listener.onDeviceBindFailed(model);
            }
            e.printStackTrace();
            JDBaseFragmentActivty.hideLoading(host.activity);
        } finally {
            // Runs after success, failure and any throw, so this task always clears the MAC mark.
            host.activatingMacs.remove(model.getMac());
        }
    }
}
