/*
 * Posts a batch of device records as a UTF-8 JSON-array body to the operation endpoint. Its
 * UploadCallback holds the source pairs and the database, so successful rows can be deleted
 * afterwards. Errors raised while building or sending the request are logged, and the rows stay
 * stored.
 */
package com.jd.smart.utils;

import com.jd.smart.http.HttpUtils;
import com.jd.smart.log.JdLog;

import java.util.ArrayList;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;

class UploadRunnable implements Runnable {
    final LanDeviceDataManager owner;

    final JSONArray payload;
    /**
     * Raw list of (row id, JSON) pairs, passed unchanged to UploadCallback.
     */
    final ArrayList pairs;

    UploadRunnable(LanDeviceDataManager o, JSONArray p, ArrayList l) {
        owner = o;
        payload = p;
        pairs = l;
    }

    @Override
    public void run() {
        try {
            JdLog.logAndPersist("LanDeviceDataUtil", "上传控制数据 --- " + payload.toString());
            HttpUtils.post("https://gw.api.example/c/service/operation", new StringEntity(payload.toString(), "utf-8"), new LanDeviceDataManager.UploadCallback(pairs, owner.database));
        } catch (Exception e) {
            JdLog.logThrowable(e);
        }
    }
}
