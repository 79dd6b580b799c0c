/*
 * Receives the firmware query reply for FirmwareDescriptionUI. It parses result into a
 * FirmwareModel, stores it on the page and applies its status with isUpdating false. A network
 * failure shows a toast.
 */
package com.jd.smart.activity.ota;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.jd.smart.JDBaseActivity;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.FirmwareModel;
import com.jd.smart.utils.ApiResponseHandler;

import java.lang.reflect.Type;

import org.apache.http.Header;
import org.json.JSONObject;

class FirmwareQueryResponseHandler extends TextResponseHandler {
    final FirmwareDescriptionUI activity;

    FirmwareQueryResponseHandler(FirmwareDescriptionUI firmwareDescriptionUI) {
        super();
        this.activity = firmwareDescriptionUI;
    }

    public void onFailure(int i, Header[] headers, String responseString,
                          Throwable throwable) {
        JDBaseActivity.showToast("网络错误");
    }

    public void onFinish() {
        super.onFinish();
    }

    public void onStart() {
        super.onStart();
    }

    public void onSuccess(int i, Header[] headers, String responseString) {
        JdLog.logAndPersist(activity.pageName, "responseString = " + responseString);
        // A reply that fails this check leaves the page unchanged.
        if (ApiResponseHandler.isApiSuccess(activity.activity, responseString)) {
            try {
                JSONObject d = new JSONObject(responseString);
                // optString gives an empty string for a missing result, which the next check
                // skips.
                String result = d.optString("result");
                if (!TextUtils.isEmpty(result)) {
                    Gson gson = new Gson();
                    Type type = new FirmwareModelTypeToken(this).getType();
                    activity.firmware = gson.fromJson(result, type);
                    if (activity.firmware != null) {
                        activity.applyStatus(activity.firmware.getStatus(), false);
                    }
                    JdLog.logAndPersist(activity.pageName, activity.firmware.toString());
                }
            } catch (Exception ex) {
                JdLog.logThrowable(ex);
            }

        }
    }
}
