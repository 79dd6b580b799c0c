/*
 * Writes a feed id to a device through BLJDLib and routes the outcome back to the UI thread. run
 * serializes the WriteData with the adapter's Gson, sends it, times the call for analytics and
 * parses the reply. Code 0 posts WriteSuccessRunnable, which binds the feed to the account. Any
 * other code reports the failure and posts WriteFailRunnable, and an unparsable reply posts
 * WriteErrorRunnable. Those runnables read owner, result and model back from this task.
 */
package com.jd.smart.adapter;


import cn.com.broadlink.bljdlib.BLJDLib;

import com.ja.analytics.AnalyticsAgent;
import com.jd.smart.activity.adddevice.Step21Activity;
import com.jd.smart.exception.BindFailException;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.WriteData;
import com.jd.smart.model.dev.ActiveResult;
import com.jd.smart.model.dev.ScanDeviceModel;
import com.weltetia.cloud.jbox.utils.MobJaAgentProxy;

import org.json.JSONException;
import org.json.JSONObject;

class FeedidWriteTask implements Runnable {
    final ScanResultAdapter owner;
    final WriteData data;
    final ActiveResult result;
    final ScanDeviceModel model;

    FeedidWriteTask(ScanResultAdapter scanResultAdapter, WriteData writeData, ActiveResult activeResult, ScanDeviceModel deviceModel) {
        owner = scanResultAdapter;
        data = writeData;
        result = activeResult;
        model = deviceModel;
    }

    public void run() {
        try {
            long starttime1 = System.currentTimeMillis();
            String json1 = BLJDLib.a(owner.activity).a(owner.gson.toJson(data));
            JdLog.logAndPersist("", json1);
            MobJaAgentProxy.onEventDuration(owner.activity, "JDweilink_201506261|13", System.currentTimeMillis() - starttime1);
            JSONObject js = new JSONObject(json1);
            // Only the exact text 0 in code counts as success. A reply without code, or a failure
            // reply without msg, throws JSONException and takes the error path below.
            if (js.getString("code").equals("0")) {
                JdLog.logAndPersist("===URL_ACTIVATE", "");

                MobJaAgentProxy.onEvent(owner.activity, "JDweilink_201506261|12");
                owner.activity.runOnUiThread(new WriteSuccessRunnable(this));
            } else {

                String message = "feedid=" + data.getFeedid() + "" + json1 + " return=" + js.getString("msg");
                AnalyticsAgent.reportException(owner.activity, new BindFailException());
                MobJaAgentProxy.onEvent(owner.activity, "JDweilink_201506261|14", message);
                ((Step21Activity) owner.activity).reportConfigEvent(owner.activity, "isWriteFeedid", "0", message);
                JdLog.logAndPersist("", js.getString("msg"));
                owner.activity.runOnUiThread(new WriteFailRunnable(this));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ((Step21Activity) owner.activity).hideLoading(owner.activity);
            owner.activity.runOnUiThread(new WriteErrorRunnable(this));
        }
    }
}
