package com.jd.smart.fragment;

import android.text.TextUtils;
import android.view.View;

import org.apache.http.Header;
import org.json.JSONObject;

import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.utils.ApiResponseHandler;

/**
 * 首页问候语：标题显示在头部，内容作为没有天气时的默认问候。
 */
class GreetingsResponseHandler extends TextResponseHandler {
    final TabDeviceFragment fragment;

    GreetingsResponseHandler(TabDeviceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String response) {
        if (fragment.getActivity() == null || !ApiResponseHandler.isApiSuccess(fragment.activity, response)) {
            return;
        }
        try {
            JSONObject result = new JSONObject(response).optJSONObject("result");
            if (result == null) {
                return;
            }
            String title = result.optString("title");
            String detail = result.optString("content");
            if (!TextUtils.isEmpty(title) && fragment.greetingTitle != null) {
                fragment.greetingTitle.setText(title);
            }
            if (!TextUtils.isEmpty(detail)) {
                fragment.defaultGreeting = detail;
                fragment.loadCachedWeather();
            }
        } catch (Exception e) {
            JdLog.logThrowable(e);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {
    }
}
