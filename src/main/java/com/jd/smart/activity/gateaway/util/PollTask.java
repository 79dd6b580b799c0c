/*
 * Runs one poll round on the Timer thread. It builds a JSON command holding the product id, runs
 * it synchronously, parses the reply and posts the device list to the UI thread. Each round that
 * is not cut short posts one onFinish, from either the error path or the normal path. A null
 * poller.timer means stopPolling has run, and the reply is then dropped with no callback.
 */
package com.jd.smart.activity.gateaway.util;

import android.app.Activity;

import com.google.gson.Gson;
import com.jd.smart.jdlink.JDLink;
import com.jd.smart.log.JdLog;
import com.jd.smart.utils.JsonUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

import org.json.JSONObject;

class PollTask extends TimerTask {

    final DeviceCache poller;
    final String productUuid;
    final Activity activity;
    final DeviceListCallback callback;

    PollTask(DeviceCache poller, String productUuid, Activity activity, DeviceListCallback callback) {
        this.poller = poller;
        this.productUuid = productUuid;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            // 构建命令参数：命令字和产品id
            Map params = new HashMap();
            params.put("cmd", 2);
            params.put("productuuid", productUuid);
            params.put("status", 1);
            String param = JsonUtil.toJson(params);
            // A blocking call on the Timer's single background thread, so the next round cannot
            // start until this one returns.
            String result = JDLink.getInstance().CmdExec(param);

            // A reply that arrives after stopPolling returns here, before onResult or onFinish is
            // posted.
            if (poller.timer == null) {
                return;
            }
            JdLog.logAndPersist("jdLink--result->", result);
            JSONObject resultJson = new JSONObject(result);
            // If "code" or "device" is missing, getString throws JSONException, which ends in the
            // Throwable branch below.
            String code = resultJson.getString("code");
            // Only code "0" delivers devices. Any other code skips onResult but still reaches the
            // onFinish post at the end.
            if (code.equals("0")) {
                String deviceJson = resultJson.getString("device");
                List devices = new Gson().fromJson(deviceJson, new DeviceListTypeToken(this).getType());
                activity.runOnUiThread(new DeviceListDeliverRunnable(this, devices));
            }

        } catch (Error error) {
            // 捕获so库调用时抛出的Error
            JdLog.logThrowable(error);
            // An Error is only logged. Control falls through to the normal onFinish post, and the
            // timer keeps its schedule.
            JdLog.logDefault("so  crash");
        } catch (Throwable e) {
            e.printStackTrace();
            // Other failures end the round through the error runnable and return, so onFinish is
            // not posted twice.
            activity.runOnUiThread(new PollErrorRunnable(this));
            return;
        }
        // Posted after every round that gets past the try block, unless the error runnable already finished it.
        activity.runOnUiThread(new PollFinishRunnable(this));

    }
}
