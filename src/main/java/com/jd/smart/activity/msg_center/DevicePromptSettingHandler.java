/*
 * Loads the prompt settings for DevicePromptSettingActivity. From an accepted response, the
 * "result" string is parsed again. Its "detail_received" value is read by Gson into a list of
 * IFTTTSetting stored on the activity, and its "total_received" value is passed to renderSettings.
 * The settings title is made visible when the request fails, the API result is refused, a key is
 * missing, or the list comes back empty.
 */
package com.jd.smart.activity.msg_center;

import android.view.View;

import com.google.gson.Gson;
import com.jd.smart.JDBaseActivity;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.utils.ApiResponseHandler;

import java.lang.reflect.Type;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class DevicePromptSettingHandler extends TextResponseHandler {
    final DevicePromptSettingActivity activity;

    DevicePromptSettingHandler(DevicePromptSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(int i, Header[] headers, String s, Throwable e) {
        activity.settingsTitle.setVisibility(View.VISIBLE);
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
    public void onSuccess(int status, Header[] headers, String content) {
        JdLog.logAndPersist("onSuccess", content);
        if (ApiResponseHandler.handleApiResult(activity, content)) {
            try {
                String result = new JSONObject(content).getString("result");
                String data = new JSONObject(result).getString("detail_received");
                // The result string is parsed once for each key. If either key is absent,
                // JSONException skips rendering completely.
                String total = new JSONObject(result).getString("total_received");
                Type type = new IftttSettingTypeToken(this).getType();
                Gson gson = new Gson();
                activity.settings = gson.fromJson(data, type);
                // renderSettings runs before the empty check, so it is called even when the
                // settings list is null or empty.
                activity.renderSettings(total);
                if (activity.settings == null || activity.settings.size() == 0) {
                    activity.settingsTitle.setVisibility(View.VISIBLE);
                }

            } catch (JSONException e) {
                JDBaseActivity.showLoading(activity);
                e.printStackTrace();
                activity.settingsTitle.setVisibility(View.VISIBLE);
            }
        } else {
            // 错误情况下
            activity.settingsTitle.setVisibility(View.VISIBLE);
        }
    }
}
