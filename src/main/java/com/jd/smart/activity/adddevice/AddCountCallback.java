package com.jd.smart.activity.adddevice;

import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.utils.ApiResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/** Shows how many bought devices wait to be added. */
class AddCountCallback extends TextResponseHandler {
    final AppendDeviceActivity activity;

    AddCountCallback(AppendDeviceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String response) {
        if (ApiResponseHandler.isApiSuccess(activity, response)) {
            try {
                activity.waitNum = new JSONObject(response).optInt("result", 0);
                activity.tvStayAddNum.setText(String.valueOf(activity.waitNum));
            } catch (Exception e) {
                // the count stays as shown
            }
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
    }
}
