/*
 * Handles the unbind reply for DeviceSettingActivity. The unbind button label is reset in both
 * onStart and onFinish. A network failure logs the body and shows a toast. An API success finishes
 * the screen as a removed device. An API error is parsed for its errorCode and errorInfo, and the
 * code decides between opening the activity's delete dialog and showing a toast.
 */
package com.jd.smart.activity;

import android.text.TextUtils;
import android.widget.Toast;

import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.utils.ApiResponseHandler;
import com.jd.smart.view.CustomerToast;

import org.apache.http.Header;
import org.json.JSONObject;

class UnbindResponseHandler2 extends TextResponseHandler {

    final DeviceSettingActivity activity;

    UnbindResponseHandler2(DeviceSettingActivity owner) {
        super();
        this.activity = owner;
    }

    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable e) {

        JdLog.logAndPersist("unBind", "" + responseString);
        CustomerToast.makeText(this.activity, "", Toast.LENGTH_SHORT).show();

    }

    public void onFinish() {

        super.onFinish();
        JdLog.logAndPersist("unBind", "");
        // onFinish runs after the success or failure handling, so this label reset is the last
        // change to the button.
        this.activity.unbindButton.setText("");
    }

    public void onStart() {

        super.onStart();
        this.activity.unbindButton.setText("");
        JdLog.logAndPersist("unBind", "");

    }

    public void onSuccess(int statusCode, Header[] headers, String s) {

        JdLog.logAndPersist("unBind", "" + s);
        // When the API check passes, the screen finishes at once and the error fields are never
        // read.
        if (ApiResponseHandler.isApiSuccess(activity, s)) {
            this.activity.finishDeviceRemoved();
        } else {
            try {
                JSONObject responseJson = new JSONObject(s);
                // The error field is a nested JSON string and is parsed separately. If any of the
                // read keys is missing, getString throws and the reply is only logged.
                String displayStatus = responseJson.getString("status");
                String errorString = responseJson.getString("error");
                JSONObject errorJson = new JSONObject(errorString);
                String errorCode = errorJson.getString("errorCode");
                String errorInfo = errorJson.getString("errorInfo");

                // getString returns a number as its text, so an errorCode sent as the number 2011
                // also matches. That code hands errorInfo to the activity's delete dialog instead
                // of showing a toast.
                if ("2011".equals(errorCode)) {
                    this.activity.showDeleteDialog(errorInfo);
                } else if (!TextUtils.isEmpty(errorInfo)) {
                    CustomerToast.makeText(this.activity.activity, errorInfo, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                // Malformed error bodies are logged only, and the user gets no feedback.
                JdLog.logThrowable(e);
            }
        }
    }
}
