/*
 * Handles the server reply to binding the sub-device on AddDoorContactUI. Once handleApiResult
 * accepts the reply, result.fail_list decides the outcome. An empty list means success: the toast
 * 子设备绑定成功 (sub-device bound) is shown and the device detail opens. A first entry with code 1005
 * opens repeat bind; 2042 opens the detail and shows the server message; any other code only shows
 * the message. Loading is shown in onStart and hidden in onFinish, and request failures are only
 * logged.
 */
package com.jd.smart.activity.gateaway;

import com.google.gson.Gson;
import com.jd.smart.JDBaseActivity;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.gateaway.BatchActiveModel;
import com.jd.smart.utils.ApiResponseHandler;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class SubDeviceBindResponseHandler extends TextResponseHandler {
    final AddDoorContactUI activity;

    SubDeviceBindResponseHandler(AddDoorContactUI activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(int paramInt, Header[] paramArrayOfHeader, String responseString, Throwable paramThrowable) {
        JdLog.logDebug(activity.TAG, responseString);
    }

    @Override
    public void onFinish() {
        JDBaseActivity.hideLoading(activity);
        super.onFinish();
    }

    @Override
    public void onStart() {
        JDBaseActivity.showLoading(activity);
        super.onStart();
    }

    @Override
    public void onSuccess(int paramInt, Header[] paramArrayOfHeader, String responseString) {
        JdLog.logDebug(activity.TAG, responseString);

        boolean isSuccess = ApiResponseHandler.handleApiResult(activity, responseString);

        try {
            if (isSuccess) {

                JSONObject obj = new JSONObject(responseString);
                String result = obj.getString("result");
                String fail_list = new JSONObject(result).getString("fail_list");
                Gson gson = new Gson();
                List<BatchActiveModel> list = gson.fromJson(fail_list, new SubDeviceFailListTypeToken(this).getType());
                // A null list, as from a fail_list of "null", counts as success just like "[]".
                if ((list == null) || list.isEmpty()) {
                    JDBaseActivity.showToast("子设备绑定成功");
                    activity.openDeviceDetail();
                } else {
                    // Only the first fail entry decides the branch, even when several devices
                    // failed.
                    if (list.get(0).getError_code().equals("1005")) {
                        activity.openRepeatBind(list.get(0));
                    } else if (list.get(0).getError_code().equals("2042")) {
                        // Code 2042 still continues to the detail screen, so it is handled like a
                        // completed bind with a notice.
                        activity.openDeviceDetail();
                        JDBaseActivity.showToast(list.get(0).getError_msg());
                    } else {
                        JDBaseActivity.showToast(list.get(0).getError_msg());
                    }
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
