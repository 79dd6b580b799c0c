package com.jd.smart.utils.bind;

import android.app.Activity;

import com.jd.smart.log.JdLog;
import com.jd.smart.model.dev.ScanDeviceModel;
import com.jd.smart.utils.JsonUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

import cn.com.broadlink.bljdlib.BLJDLib;

import org.json.JSONObject;

/**
 * One round of BroadLink configuration: the first round sends the network (easyconfig), every
 * round then probes for devices and hands the one with the given MAC (or all, without a MAC) to
 * the listener on the UI thread.
 */
class DeviceConfigTask extends TimerTask {
    final DeviceScanner manager;
    final Activity activity;
    final String mac;
    final DeviceScanListener listener;
    final String ssid;
    final String pwd;
    private boolean configSent;

    DeviceConfigTask(DeviceScanner manager, Activity activity, String mac, DeviceScanListener listener, String ssid, String pwd) {
        this.manager = manager;
        this.activity = activity;
        this.mac = mac;
        this.listener = listener;
        this.ssid = ssid;
        this.pwd = pwd;
    }

    @Override
    public void run() {
        BLJDLib lib = BLJDLib.a(activity);
        try {
            if (!configSent) {
                Map<String, Object> config = new HashMap<String, Object>();
                config.put("api_id", 10000);
                config.put("command", "easyconfig");
                config.put("ssid", ssid);
                config.put("password", pwd);
                JdLog.logAndPersist("BLConfig", lib.a(JsonUtil.toJson(config)));
                configSent = true;
            }
            Map<String, Object> probe = new HashMap<String, Object>();
            probe.put("api_id", 11);
            probe.put("command", "probe_list");
            JSONObject answer = new JSONObject(lib.a(JsonUtil.toJson(probe)));
            if ("0".equals(answer.optString("code"))) {
                List<ScanDeviceModel> devices = manager.gson.fromJson(answer.optString("list", "[]"), new DeviceListTypeToken(null).getType());
                if (devices != null && mac != null) {
                    for (int i = devices.size() - 1; i >= 0; i--) {
                        if (!mac.equalsIgnoreCase(devices.get(i).getMac())) {
                            devices.remove(i);
                        }
                    }
                }
                if (devices != null && !devices.isEmpty()) {
                    final List<ScanDeviceModel> found = devices;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDevicesFound(found);
                        }
                    });
                }
            }
        } catch (Exception e) {
            JdLog.logThrowable(e);
        }
    }
}
