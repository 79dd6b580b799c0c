/*
 * Sends one Wi-Fi configuration record. It builds a JSON object from the uploader's fields, this
 * report's key, value, error log and optional feedId, plus app, phone and router details. It then
 * posts that object as a string under jsonParams to the config record URL. Nothing is sent or
 * saved when no network is available.
 */
package com.jd.smart.activity.adddevice;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.jd.smart.config.ApiUrls;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.jdlink.JDLink;
import com.jd.smart.log.JdLog;
import com.jd.smart.utils.DeviceUtils;
import com.jd.smart.utils.LocalConfig;
import com.jd.smart.utils.NetworkUtils;
import com.jd.smart.utils.RouterInfo;
import com.jd.smart.utils.RouterInfoHelper;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

class WifiConfigReportTask implements Runnable {

    /**
     * The owner is read when the task runs, so recTime, bindType and hasSpec set on the uploader
     * after the task is queued still make it into the report.
     */
    final WifiConfigUploader owner;
    final String errorLog;
    final Context context;
    final String feedId;
    final String key;
    final String value;

    WifiConfigReportTask(WifiConfigUploader wifiConfigUploader, Context context, String errorLog, String feedId, String key, String value) {
        owner = wifiConfigUploader;
        this.context = context;
        this.errorLog = errorLog;
        this.feedId = feedId;
        this.key = key;
        this.value = value;

    }


    @Override
    public void run() {
        if (NetworkUtils.isNetworkAvailable()) {
            LocalConfig.getInstance().init(context);
            JSONObject nameValuePair = new JSONObject();
            StringEntity entity;
            try {
                JSONObject jsonobj = new JSONObject();
                RouterInfo mRouterInfo = RouterInfoHelper.getRouterInfo(context);
                jsonobj.put("recTime", owner.recTime);
                jsonobj.put("productUuid", owner.wifiConfig);
                jsonobj.put("bindType", owner.bindType);
                jsonobj.put("errorLog", errorLog);
                if (!TextUtils.isEmpty(feedId)) {
                    // feedId must be a decimal number; a value such as "12a" throws, and the catch
                    // below drops the whole report.
                    jsonobj.put("feedId", Long.parseLong(feedId));
                }
                // The caller's key is written after errorLog and feedId, so a key with either name
                // overwrites them, while the later fields overwrite a key that matches theirs.
                jsonobj.put(key, value);
                // 应用版本

                jsonobj.put("clientVersion", "" + DeviceUtils.getVersionName());
                jsonobj.put("sdkVersion", "" + JDLink.getInstance().Version());

                // 其他设备参数
                jsonobj.put("platform", android.os.Build.MODEL);
                jsonobj
                        .put("systemVersion", android.os.Build.VERSION.RELEASE);

                // 路由器相关

                jsonobj.put("routerVer", mRouterInfo.version);
                jsonobj.put("routerName", null);
                jsonobj.put("routerInfo", mRouterInfo.brand + " "
                        + mRouterInfo.model);
                jsonobj.put("routerConns", "" + mRouterInfo.connCount);
                jsonobj.put("routerRssi", "" + mRouterInfo.rssi);
                jsonobj.put("routerSsid", mRouterInfo.ssid);
                jsonobj.put("routerSsidShow", mRouterInfo.ssidShow);
                jsonobj.put("has_spec", "" + owner.hasSpec);

                // The body is nested: the whole record is serialised to a string and stored as the
                // single jsonParams field, as in {"jsonParams":"{\"recTime\":...}"}.
                nameValuePair.put("jsonParams", jsonobj.toString());
                entity = new StringEntity(nameValuePair.toString(), "utf-8");

            } catch (Exception e) {
                if (JdLog.errorLogEnabled) {
                    e.printStackTrace();
                }
                return;
            }
            String url = ApiUrls.configRecordUrl;
            // The callback is given the built body as well as this task.
            HttpUtils.post(url, entity, new ReportCallback(this, nameValuePair));

        }

    }

}
