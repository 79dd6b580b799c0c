/*
 * Handles the reply to the SDK version check. An HTTP error, an empty body or unparsable JSON
 * clears manager.requesting and sends error code 0. A successful result with update_mode 1 sends
 * new_version and update_description to the manager as message 11. Every other parsed reply
 * continues with postDeviceCount(10).
 */
package com.zalnolio.smartsdk;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.zalnolio.smartsdk.utils.HttpTask;
import com.zalnolio.smartsdk.utils.SdkLog;

import org.json.JSONException;
import org.json.JSONObject;

class VersionCheckCallback implements HttpTask.HttpCallback {
    final SmartSdkManager manager;

    VersionCheckCallback(SmartSdkManager manager) {
        this.manager = manager;
    }

    @Override
    public void onHttpError(String str) {
        SdkLog.error("checkSdkVersion ---->" + str);
        manager.requesting = false;
        manager.sendErrorCode(0);
    }

    @Override
    public void onHttpComplete(String str) {
        Log.d("devqa", "onHttpComplete = " + str);
        JSONObject json;
        if (TextUtils.isEmpty(str)) {
            SdkLog.error("checkSdkVersion response is empty.");
            manager.requesting = false;
            manager.sendErrorCode(0);
        } else {
            try {
                json = new JSONObject(str);
                boolean isSuccess = json.optBoolean("result");
                // A false or missing result is not an error. It takes the same postDeviceCount
                // path as a success that has no update.
                if (isSuccess) {
                    int updateType = json.optInt("update_mode");
                    // optInt gives 0 when update_mode is absent, so only an explicit 1 produces
                    // message 11.
                    if (updateType == 1) {
                        String newVersion = json.optString("new_version");
                        String descrip = json
                                .optString("update_description");
                        // optString returns an empty string for absent keys, so the bundle always
                        // carries both entries.
                        Bundle bundle = new Bundle();
                        bundle.putString("new_version", newVersion);
                        bundle.putString("update_description", descrip);
                        manager.sendObjectMessage(11, bundle);
                    } else {
                        manager.postDeviceCount(10);
                    }
                } else {
                    manager.postDeviceCount(10);
                }
            } catch (JSONException e2) {
                e2.printStackTrace();
                manager.requesting = false;
                manager.sendErrorCode(0);
            }
        }
    }
}
