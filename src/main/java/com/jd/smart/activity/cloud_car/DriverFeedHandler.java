/*
 * Handles a feed lookup response for DriverActionActivity. It shows the activity's loading
 * indicator when the request starts and hides it when the request finishes. Each stage is logged
 * under the "defaultDevice" tag. On success, any error object in the body is shown as a toast, and
 * result.feed_id is passed to activity.loadDriverAction. On failure only a toast is shown, and
 * loadDriverAction is not called.
 */
package com.jd.smart.activity.cloud_car;

import android.widget.Toast;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.view.CustomerToast;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the feed id from the response and hands it to the activity.
 */
class DriverFeedHandler extends TextResponseHandler {

    final DriverActionActivity activity;

    DriverFeedHandler(DriverActionActivity driverActionActivity) {
        activity = driverActionActivity;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        JdLog.logAndPersist("defaultDevice", responseString + "");
        CustomerToast.makeText(activity, "", 0).show();
    }

    @Override
    public void onFinish() {
        super.onFinish();
        JdLog.logAndPersist("defaultDevice", "");
        JDBaseActivity.hideLoading(activity);
    }

    @Override
    public void onStart() {
        JDBaseActivity.showLoading(activity);
        super.onStart();
        JdLog.logAndPersist("defaultDevice", "");
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        JdLog.logAndPersist("defaultDevice", responseString + "");
        String errorInfo = "";
        String errorCode = "";
        try {
            JSONObject jsonObject = new JSONObject(responseString);
            // The value is unused, but a missing "status" throws JSONException, which skips the
            // error check and toast entirely.
            jsonObject.getString("status");
            String error = jsonObject.getString("error");
            // An error value of "null" means there is no error object, so errorInfo and errorCode
            // stay empty and no toast appears.
            if (error != null && !error.equals("null")) {
                JSONObject errorObject = new JSONObject(error);
                errorInfo = errorObject.getString("errorInfo");
                errorCode = errorObject.getString("errorCode");
            }
            // An empty errorInfo shows nothing, and error code 2001 is kept silent even when it
            // has a message.
            if (!errorInfo.equals("") && !errorCode.equals("2001")) {
                Toast.makeText(activity, errorInfo, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // feedId stays null if result or feed_id is missing or unparsable, and loadDriverAction is
        // still called with that null.
        String feedId = null;
        try {
            String str = new JSONObject(responseString).getString("result");
            feedId = new JSONObject(str).getString("feed_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        activity.loadDriverAction(feedId);
    }
}
