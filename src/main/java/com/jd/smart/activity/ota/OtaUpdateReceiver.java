package com.jd.smart.activity.ota;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.jd.smart.log.JdLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for OTA broadcasts and pushes the "status" field of "ota_process" messages into the
 * owning screen; "ota_update_resp" messages are only logged.
 */
class OtaUpdateReceiver extends BroadcastReceiver {
    final FirmwareUpdateUI ui;

    OtaUpdateReceiver(FirmwareUpdateUI ui) {
        this.ui = ui;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        JdLog.logAndPersist(ui.pageName, "action = " + action);
        if ("ota_update_resp".equals(action)) {
            String message = intent.getStringExtra("ota_update_resp");
            if (TextUtils.isEmpty(message)) {
                JdLog.logAndPersist(ui.pageName, "message is empty ");
            } else {
                JdLog.logAndPersist(ui.pageName, "message = " + message);
            }
        } else if ("ota_process".equals(action)) {
            String message = intent.getStringExtra("ota_process");
            if (TextUtils.isEmpty(message)) {
                JdLog.logAndPersist(ui.pageName, "message = " + message);
            } else {
                JdLog.logAndPersist(ui.pageName, "message = " + message);
                JSONObject dataJsonObject = null;
                try {
                    // Expects {"body":{"data":{"status":...}}}; a missing "body" or "data" yields
                    // null from optJSONObject, and such a message is ignored.
                    JSONObject body = new JSONObject(message).optJSONObject("body");
                    dataJsonObject = body == null ? null : body.optJSONObject("data");
                    // The status is stored on the screen before the view is updated, so a later
                    // ResultClickListener click returns the latest value. The progress of another
                    // device's update (one left to run in the background) is not this page's.
                    if (dataJsonObject != null && body.optString("feed_id").equals(ui.feedId)) {
                        ui.updateStatus = dataJsonObject.optString("status");
                        ui.applyStatusView(ui.updateStatus);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
