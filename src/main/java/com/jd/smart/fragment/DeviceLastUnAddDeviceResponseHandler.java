package com.jd.smart.fragment;

import com.google.gson.Gson;
import com.jd.smart.model.UnAddDeviceModel;

import org.apache.http.Header;
import org.json.JSONObject;

import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.utils.ApiResponseHandler;

/**
 * 有最近发现但未添加的设备时弹窗提示添加。
 */
class DeviceLastUnAddDeviceResponseHandler extends TextResponseHandler {
    final TabDeviceFragment fragment;

    DeviceLastUnAddDeviceResponseHandler(TabDeviceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String response) {
        if (fragment.getActivity() == null || fragment.getActivity().isFinishing()
                || !ApiResponseHandler.isApiSuccess(fragment.activity, response)) {
            return;
        }
        try {
            JSONObject result = new JSONObject(response).optJSONObject("result");
            if (result == null || result.length() == 0) {
                return;
            }
            UnAddDeviceModel model = new Gson().fromJson(result.toString(), UnAddDeviceModel.class);
            fragment.lastUnAddDevice = model;
            if (fragment.unAddDevicePopup == null || !fragment.unAddDevicePopup.isShowing()) {
                fragment.showUnAddDevicePopup(model);
            }
        } catch (Exception e) {
            JdLog.logThrowable(e);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {
    }
}
