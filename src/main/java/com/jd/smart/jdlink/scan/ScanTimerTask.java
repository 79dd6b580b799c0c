/*
 * One discovery round, run on the timer thread every three seconds. It sends a cmd 2 request with
 * the product uuid through JDLink's CmdExec, parses the reply and posts results to the UI thread.
 * A reply with code "0" and a non-empty device array yields ScanResultPost, then ScanFinishPost. A
 * Throwable other than an Error posts ScanErrorPost instead.
 */
package com.jd.smart.jdlink.scan;

import com.jd.smart.jdlink.JDLink;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.dev.ScanDeviceModel;
import com.jd.smart.utils.JsonUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

class ScanTimerTask extends TimerTask {
    final TimerDeviceScanner owner;
    final DeviceScanner.ScanListener listener;

    ScanTimerTask(TimerDeviceScanner owner, DeviceScanner.ScanListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            Map<String, Object> request = new HashMap<>();
            request.put("cmd", 2);//cmd=2  发现命令
            request.put("productuuid", owner.params.productModel.getProduct_uuid());

            String jsonStr = JsonUtil.toJson(request);

            JdLog.logAndPersist("jdLink--getlist->", jsonStr);
            owner.log("发现请求：" + jsonStr);
            String result = JDLink.getInstance().CmdExec(jsonStr);

            // stop() nulls the timer, so a reply that arrives after stop is dropped without
            // callbacks.
            if (owner.timer == null) return;

            JdLog.logAndPersist("jdLink--result->", result);
            owner.log("设备发现result：" + result);

            JSONObject jsonObject = new JSONObject(result);
            String code = jsonObject.getString("code");
            if (code.equals("0")) {

                String deviceString = jsonObject.getString("device");

                // The reply is parsed twice: Gson builds the models and JSONArray keeps each raw
                // object, attached by index. A two-element array, for example, gives each model
                // its own object's JSON text.
                List<ScanDeviceModel> scanList = owner.gson.fromJson(deviceString, new DeviceListToken(this).getType());
                if (scanList != null && scanList.size() > 0) {
                    JSONArray deviceArray = new JSONArray(deviceString);
                    for (int i = 0; i < scanList.size(); i++) {
                        scanList.get(i).setOriginalString(deviceArray.optJSONObject(i).toString());
                    }
                    owner.activity.runOnUiThread(new ScanResultPost(this, scanList));

                }
            }
        } catch (Error e) {
            JdLog.logThrowable(e);
            JdLog.logDefault("so  crash");
            JDLink.reportNativeCrash(e);
        } catch (Throwable e) {
            e.printStackTrace();
            owner.activity.runOnUiThread(new ScanErrorPost(this));
            return;
        }
        owner.activity.runOnUiThread(new ScanFinishPost(this));
    }
}
