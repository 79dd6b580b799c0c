package com.jd.smart.activity.scene;

import com.google.gson.Gson;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.device_connection.DeviceConnect;
import com.jd.smart.utils.ApiResponseHandler;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Response handler for the bound device list of the create-scene screen. A non-empty list becomes
 * the screen's boundDevices, which lets the add button open the task screen.
 */
class SceneInfoHandler extends TextResponseHandler {
    final CreateSceneUI activity;

    SceneInfoHandler(CreateSceneUI ui) {
        this.activity = ui;
    }

    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        JdLog.logVerbose("onSuccess", responseString);
        if (ApiResponseHandler.handleApiResult(this.activity, responseString)) {
            try {
                // "list" sits inside "result", and both are JSON strings.
                String list = new JSONObject(new JSONObject(responseString).getString("result")).getString("list");
                List<DeviceConnect> devices = new Gson().fromJson(list, new SceneDeviceConnectTypeToken(this).getType());
                if (devices != null && !devices.isEmpty()) {
                    this.activity.boundDevices = devices;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        JdLog.logVerbose("onFailure", responseString);
    }
}
