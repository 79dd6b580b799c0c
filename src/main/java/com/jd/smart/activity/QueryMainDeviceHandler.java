package com.jd.smart.activity;

import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jd.smart.activity.gateaway.util.ChooseGWModel;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.utils.ApiResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

import java.util.ArrayList;

/** The user's gateways that can take the sub-device fill the list of ChooseGWActivity. */
class QueryMainDeviceHandler extends TextResponseHandler {
    final ChooseGWActivity activity;

    QueryMainDeviceHandler(ChooseGWActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
        super.onStart();
        ChooseGWActivity.showLoading(activity);
    }

    @Override
    public void onFinish() {
        super.onFinish();
        ChooseGWActivity.hideLoading(activity);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String response) {
        if (!ApiResponseHandler.handleApiResult(activity, response)) {
            return;
        }
        try {
            String list = new JSONObject(response).optString("result", "[]");
            ArrayList<ChooseGWModel> gateways = new Gson().fromJson(list, new TypeToken<ArrayList<ChooseGWModel>>() {
            }.getType());
            activity.models.clear();
            if (gateways != null) {
                activity.models.addAll(gateways);
            }
            activity.adapter.setList(activity.models);
            activity.adapter.notifyDataSetChanged();
            if (activity.models.isEmpty()) {
                Toast.makeText(activity, "您还没有可添加该设备的网关", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            JdLog.logThrowable(e);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
        Toast.makeText(activity, "网络错误，请检查您的网络", Toast.LENGTH_SHORT).show();
    }
}
