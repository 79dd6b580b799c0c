/*
 * Each run asks the device link layer for devices of the current product and reports the results
 * to a DeviceScanListener on the activity's UI thread. It builds a cmd 2 request with the product
 * UUID from Step21Activity and executes it. It then parses the returned device array with Gson,
 * attaches each device's raw JSON text, and posts DeviceListUpdater and then ScanFinishNotifier.
 * If the owner's timer is null once the command returns, the run ends without any callback.
 */
package com.jd.smart.utils.bind;

import android.app.Activity;

import com.jd.smart.activity.adddevice.Step21Activity;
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

class DeviceScanTask extends TimerTask {
    final DeviceScanner owner;
    final DeviceScanListener callback;
    final Activity activity;

    DeviceScanTask(DeviceScanner owner, Activity activity, DeviceScanListener callback) {
        this.owner = owner;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            Map<String, Object> req = new HashMap<String, Object>();
            req.put("cmd", 2);
            // The activity must be a Step21Activity. Any other type throws ClassCastException,
            // which the Throwable branch turns into onStop.
            req.put("productuuid", ((Step21Activity)activity).productUuid);
            String json = JsonUtil.toJson(req);
            JdLog.logAndPersist("jdLink--getlist->", json);
            ((Step21Activity)activity).showDebugToast("发现请求："+json);
            json = JDLink.getInstance().CmdExec(json);
            // CmdExec blocks this timer thread. A null timer afterwards makes the run return
            // before parsing, so nothing is posted, not even onStop.
            if (owner.timer == null) {
                return;
            }

            JdLog.logAndPersist("jdLink--result->", json);
            ((Step21Activity)activity).showDebugToast("设备发现result："+json);
            JSONObject jsonObject = new JSONObject(json);
            // Only code "0" is parsed, and any other code goes straight to the finish notice. A
            // missing code key throws JSONException and ends in the failure branch.
            if (jsonObject.getString("code").equals("0")) {
                json = jsonObject.getString("device");
                List<ScanDeviceModel> deviceList = owner.gson.fromJson(json, new ScanDeviceListType(this).getType());

                if (deviceList != null && deviceList.size() > 0) {
                    // 在原生的字符串上实现二次解析
                    JSONArray rawDeviceList = new JSONArray(json);

                    // The raw array is walked in step with the Gson list, so device i gets the
                    // JSON text of array element i.
                    for (int idx = 0; idx < deviceList.size(); idx++) {
                        JSONObject rawDev = rawDeviceList.optJSONObject(idx);
                        String rawDevString = rawDev.toString();
                        ScanDeviceModel item = deviceList.get(idx);
                        item.setOriginalString(rawDevString);
                    }

                    final List list = deviceList;
                    activity.runOnUiThread(new DeviceListUpdater(this, list));
                }
            }
        } catch (Error err) {
            // Errors are logged and reported as native crashes, with no failure notice. The finish
            // notice below is still posted.
            JdLog.logThrowable(err);
            JdLog.logDefault("so  crash");

            JDLink.reportNativeCrash(err);
        } catch (Throwable t) {
            t.printStackTrace();
            activity.runOnUiThread(new ScanFailureNotifier(this));
        }

        // Reached after success, an Error or an exception. A run that throws therefore delivers
        // onStop twice: once from ScanFailureNotifier and once here.
        activity.runOnUiThread(new ScanFinishNotifier(this));
    }
}
