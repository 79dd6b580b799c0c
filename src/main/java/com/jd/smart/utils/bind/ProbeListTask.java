/*
 * Runs one probe round on DeviceScanner's timer thread every 3000 ms. It sends the probe_list
 * command to BLJDLib. When the reply has code "0", it parses the list field into ScanDeviceModel
 * objects and hands them to the UI thread through ListDeliveryRunnable.
 */
package com.jd.smart.utils.bind;

import android.app.Activity;

import cn.com.broadlink.bljdlib.BLJDLib;

import com.jd.smart.activity.adddevice.Step21Activity;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.dev.ScanDeviceModel;
import com.jd.smart.utils.JsonUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

import org.json.JSONObject;

class ProbeListTask extends TimerTask {
    final DeviceScanner manager;
    final Activity activity;
    final DeviceScanListener listener;

    ProbeListTask(DeviceScanner manager, Activity activity, DeviceScanListener listener) {
        this.manager = manager;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void run() {
        //搜索topic＝probe_list
        Map<String, Object> searchDevice = new HashMap<String, Object>();
        searchDevice.put("api_id", 11);
        searchDevice.put("command", "probe_list");
        JdLog.logAndPersist("", JsonUtil.toJson(searchDevice));
        BLJDLib bljdLib = BLJDLib.a(activity);
        String resJson = bljdLib.a(JsonUtil.toJson(searchDevice));
        ((Step21Activity) activity).showDebugToast("" + resJson);
        // The debug toast above casts the activity to Step21Activity, so this task needs that
        // activity; parse errors are only printed and the round ends without delivery.
        try {
            JSONObject jsonObject = new JSONObject(resJson);
            String code1 = jsonObject.getString("code");
            if (code1.equals("0")) {
                String listJson = jsonObject.getString("list");
                // Uses the scanner's shared Gson with DeviceListTypeToken to get a typed list.
                List<ScanDeviceModel> devices = manager.gson.fromJson(listJson, new DeviceListTypeToken(this).getType());
                activity.runOnUiThread(new ListDeliveryRunnable(this, devices));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The raw reply is logged at the end of every round, matched or not.
        JdLog.logAndPersist("", resJson);
    }
}
