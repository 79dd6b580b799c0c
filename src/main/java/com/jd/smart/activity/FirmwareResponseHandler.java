/*
 * Parses the firmware-info reply for DeviceSettingActivity. When the API check passes, it reads
 * the result string from the JSON body and deserializes it with Gson, through a FirmwareModelType
 * token, into the activity's firmwareModel. It then calls the activity's refreshFirmwareStatus. A
 * failed request only shows a toast, and onStart and onFinish add nothing to the base behaviour.
 */
package com.jd.smart.activity;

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

class FirmwareResponseHandler extends TextResponseHandler {

    final DeviceSettingActivity activity;

    FirmwareResponseHandler(DeviceSettingActivity owner) {
        super();
        activity = owner;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {
        JDBaseActivity.showToast("");
    }

    @Override
    public void onFinish() {
        super.onFinish();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        JdLog.logAndPersist(this.activity.pageName, "responseString = " + responseString);
        // A reply that fails the API check leaves firmwareModel untouched and triggers no refresh.
        if (ApiResponseHandler.isApiSuccess(activity.activity, responseString)) {
            try {
                JSONObject responseJson = new JSONObject(responseString);
                String result = responseJson.optString("result");
                // An empty or missing result skips parsing, so the refresh below works with the
                // model already stored on the activity.
                if (!TextUtils.isEmpty(result)) {
                    Gson gson = new Gson();
                    Type firmwareModelType = new FirmwareModelType(this).getType();
                    this.activity.firmwareModel = ((FirmwareModel)gson.fromJson(result, firmwareModelType));
                    JdLog.logAndPersist(this.activity.pageName, this.activity.firmwareModel.toString());
                }
                // The refresh runs after a successful parse or after an empty result, but not
                // after an exception thrown earlier in this block.
                this.activity.refreshFirmwareStatus();
            } catch (Exception e) {
                // Any parse or refresh exception is logged only, with no message to the user.
                JdLog.logThrowable(e);
            }
        }
    }
}
