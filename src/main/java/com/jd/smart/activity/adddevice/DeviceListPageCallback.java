package com.jd.smart.activity.adddevice;

import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.dev.DeviceListBean;
import com.jd.smart.utils.ApiResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

import java.util.ArrayList;

/** One page of products of a category; a pull-down reload replaces the list. */
class DeviceListPageCallback extends TextResponseHandler {
    final DeviceListActivity activity;
    final boolean refreshDown;

    DeviceListPageCallback(DeviceListActivity activity, boolean refreshDown) {
        this.activity = activity;
        this.refreshDown = refreshDown;
    }

    @Override
    public void onFinish() {
        super.onFinish();
        activity.refreshListView.onRefreshComplete();
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String response) {
        if (!ApiResponseHandler.handleApiResult(activity, response)) {
            return;
        }
        try {
            String list = new JSONObject(response).optString("result", "[]");
            ArrayList<DeviceListBean> items = new Gson().fromJson(list, new TypeToken<ArrayList<DeviceListBean>>() {
            }.getType());
            activity.updateList(items, refreshDown);
        } catch (Exception e) {
            JdLog.logThrowable(e);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
        Toast.makeText(activity, "网络错误，请检查您的网络", Toast.LENGTH_SHORT).show();
    }
}
