package com.jd.smart.adapter;

import android.view.View;

import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.utils.ApiResponseHandler;

import org.apache.http.Header;

/**
 * 设备消息标为已读后收起该行的消息条。
 */
class ReadedMsgCallback extends TextResponseHandler {
    final HomeAdapter adapter;
    final View view;

    ReadedMsgCallback(HomeAdapter adapter, View view) {
        this.adapter = adapter;
        this.view = view;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String response) {
        if (ApiResponseHandler.isApiSuccess(adapter.activity, response) && view != null) {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {
    }
}
