package com.jd.smart.fragment;

import android.text.TextUtils;
import android.view.View;

import org.apache.http.Header;
import org.json.JSONObject;

import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.utils.ApiResponseHandler;

/**
 * 首页头条：有内容时显示在列表上方，点开为其链接。
 */
class TopNewsResponseHandler extends TextResponseHandler {
    final TabDeviceFragment fragment;

    TopNewsResponseHandler(TabDeviceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String response) {
        if (fragment.getActivity() == null || !ApiResponseHandler.isApiSuccess(fragment.activity, response)) {
            return;
        }
        try {
            JSONObject result = new JSONObject(response).optJSONObject("result");
            String content = result == null ? null : result.optString("content");
            if (!TextUtils.isEmpty(content)) {
                fragment.showTopNews(content, result.optString("url"));
                fragment.topNewsLayout.setVisibility(View.VISIBLE);
            } else {
                fragment.topNewsLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            JdLog.logThrowable(e);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {
    }
}
