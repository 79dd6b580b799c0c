/*
 * Turns local OTA broadcasts into updates of FirmwareDescriptionUI. Each message is a JSON string
 * in an extra named like its action. For sub_ota_process_resp, only the body's status and feed_id
 * are logged. For ota_process, body.data.status is read and, when body.feed_id matches the page's
 * feedId, applied with isUpdating true. Empty messages and JSON errors are logged or printed and
 * change nothing on screen.
 */
package com.jd.smart.activity.ota;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.jd.smart.log.JdLog;

import org.json.JSONException;
import org.json.JSONObject;

class OtaStatusReceiver extends BroadcastReceiver {
    final FirmwareDescriptionUI activity;

    OtaStatusReceiver(FirmwareDescriptionUI firmwareDescriptionUI) {
        super();
        this.activity = firmwareDescriptionUI;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // An intent without an action matches neither branch and is only logged.
        String action = intent.getAction();
        JdLog.logAndPersist(activity.pageName, "action = " + action);
        if ("sub_ota_process_resp".equals(action)) {
            // The extra key is the same as the action name.
            String message = intent.getStringExtra("sub_ota_process_resp");
            if (TextUtils.isEmpty(message)) {
                JdLog.logAndPersist(activity.pageName, "message is empty ");
            } else {
                JdLog.logAndPersist(activity.pageName, "message = " + message);
                try {
                    JSONObject json = new JSONObject(message);
                    // getJSONObject throws a JSONException when "body" is missing, which this
                    // catch handles.
                    JSONObject body = json.getJSONObject("body");
                    String status = body.optString("status");
                    String feedId = body.optString("feed_id");
                    JdLog.logAndPersist(activity.pageName, "feed_id = "
                            + feedId + "status = " + status);
                    if (this.activity.feedId != null) {
                        this.activity.feedId.equals(feedId);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if ("ota_process".equals(action)) {
            String message = intent.getStringExtra("ota_process");
            if (TextUtils.isEmpty(message)) {
                JdLog.logAndPersist(activity.pageName, "message is empty ");
            } else {
                JdLog.logAndPersist(activity.pageName, "message = " + message);
                try {
                    JSONObject json = new JSONObject(message);
                    // A missing body or data throws JSONException, which the catch only prints.
                    JSONObject body = json.getJSONObject("body");
                    JSONObject data = body.getJSONObject("data");
                    // optString gives "" for a missing status, and applyStatus ignores an empty
                    // status.
                    String status = data.optString("status");
                    // Another device's update (one left to run in the background) is not shown.
                    if (body.optString("feed_id").equals(activity.feedId)) {
                        // optString gives "" for a missing feed_id, which never equals a non-null
                        // feedId, and a null feedId never matches, so no status is applied in
                        // either case.
                        activity.applyStatus(status, true);
                    }
                    JdLog.logAndPersist(activity.pageName, "status = " + status);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
