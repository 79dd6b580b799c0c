package com.jd.smart.activity;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.utils.ApiResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 查设备是否还有定时任务，把结果（有为true）交给监听者。
 */
class TimedTasksResponseHandler extends TextResponseHandler {
    final DeviceSettingActivity activity;
    final DeviceSettingActivity.ShareResultListener listener;

    TimedTasksResponseHandler(DeviceSettingActivity activity, DeviceSettingActivity.ShareResultListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onStart() {
        super.onStart();
        JDBaseActivity.showLoading(activity.activity);
    }

    @Override
    public void onFinish() {
        super.onFinish();
        JDBaseActivity.hideLoading(activity.activity);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String response) {
        if (activity.isFinishing()) {
            return;
        }
        boolean hasTasks = false;
        if (ApiResponseHandler.handleApiResult(activity, response)) {
            try {
                JSONObject result = new JSONObject(new JSONObject(response).optString("result"));
                hasTasks = result.optInt("timed_task_count", 0) > 0;
            } catch (Exception e) {
                hasTasks = false;
            }
        }
        listener.onResult(hasTasks);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String response, Throwable e) {
        listener.onResult(false);
    }
}
