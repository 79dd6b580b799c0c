/*
 * Runs repeated device discovery on one shared java.util.Timer, driven through the BLJDLib native
 * library. Each start method creates the timer if needed and posts a listener callback to the UI
 * thread. It then schedules a task that repeats every 3000 ms with no initial delay.
 * startProbeList first sends a network_init command and schedules ProbeListTask only if that
 * returns code "0". stopScan cancels and drops the timer, so the next start builds a new one.
 */
package com.jd.smart.utils.bind;

import android.app.Activity;

import cn.com.broadlink.bljdlib.BLJDLib;

import com.google.gson.Gson;
import com.jd.smart.utils.JsonUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceScanner {
    /**
     * Shared with ProbeListTask, which parses each device list with it.
     */
    Gson gson = new Gson();
    /**
     * One timer serves every scan kind; starting two scans without stopScan schedules both tasks
     * on it.
     */
    Timer timer;

    private static DeviceScanner instance = null;

    private DeviceScanner() {
    }

    /**
     * Created on the first call and reused after that.
     */
    public static DeviceScanner getInstance() {
        if (instance == null) {
            instance = new DeviceScanner();
        }
        return instance;
    }

    //初始化网络后每3秒执行一次probe_list探测
     public void startProbeList(Activity activity, final DeviceScanListener listener) {
         if (timer == null) {
             timer = new Timer();
         }
         // ScanStartRunnable calls listener.onStart on the UI thread.
         activity.runOnUiThread(new ScanStartRunnable(this, listener));

         Map<String, Object> myJsonMap = new HashMap<String, Object>();
         myJsonMap.put("api_id", 1);
         myJsonMap.put("command", "network_init");
         myJsonMap.put("license", "");
         BLJDLib bljdLib = BLJDLib.a(activity);
         // Synchronous call on the calling thread; the reply is JSON carrying a code field.
         String resJson = bljdLib.a(JsonUtil.toJson(myJsonMap));
                 try {
             JSONObject resultObject = new JSONObject(resJson);
             String code = resultObject.getString("code");
             // Only code "0" starts the probe loop; on any other code, or a parse error, no task
             // is scheduled.
             if (code.equals("0")) {
                 //每次任务执行会将数据返回到主线程并执行界面刷新
                 timer.schedule(new ProbeListTask(this, activity, listener), 0, 3000);
             }

         } catch (JSONException e) {
             e.printStackTrace();
         }
         // Posted whether or not the probe loop was scheduled.
         activity.runOnUiThread(new SecondaryCallbackRunnable(this, listener));
     }

    public void startConfig(Activity activity, final DeviceScanListener listener, String ssid, String pwd, String mac) {
        if (timer == null) {
            timer = new Timer();
        }
        activity.runOnUiThread(new PrimaryCallbackRunnableAlt(this, listener));
        timer.schedule(new DeviceConfigTask(this, activity, mac, listener, ssid, pwd), 0, 3000);
    }

    public void stopScan() {
        if (timer != null) {
            // A cancelled Timer cannot schedule again, so the field is cleared and the next start
            // creates a fresh one.
            timer.cancel();
            timer = null;
        }
    }

    public void startDeviceSearch(Activity activity, final DeviceScanListener listener) {
        if (timer == null) {
            timer = new Timer();
        }
        activity.runOnUiThread(new PrimaryCallbackRunnable(this, listener));
        timer.schedule(new DeviceScanTask(this, activity, listener), 0, 3000);
    }
}
