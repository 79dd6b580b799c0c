/*
 * Handles the device-list response for SceneAddTaskUI: a loading indicator spans the request, an
 * accepted response is parsed into DeviceConnect objects, filtered by the activity and shown in
 * its list adapter, and a failed request shows a toast asking the user to check the network.
 */
package com.jd.smart.activity.scene;

import android.widget.Toast;

import com.google.gson.Gson;
import com.jd.smart.JDBaseActivity;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.utils.ApiResponseHandler;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class SceneAddTaskHandler extends TextResponseHandler {
    final SceneAddTaskUI activity;

    SceneAddTaskHandler(SceneAddTaskUI ui) {
        this.activity = ui;
    }

    public void onFinish() {
        JDBaseActivity.hideLoading(this.activity);
        super.onFinish();
    }

    public void onStart() {
        JDBaseActivity.showLoading(this.activity);
        super.onStart();
    }

    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        JdLog.logVerbose("responseString", responseString);
        if (ApiResponseHandler.handleApiResult(this.activity, responseString)) {
            try {
                Type type = new SceneAddTaskDeviceTypeToken(this).getType();
                // The body is read in two levels, the string under "result" and then its "list"
                // field; the Gson list then passes through filterDevices before it replaces
                // deviceList.
                this.activity.deviceList = this.activity.filterDevices((List) new Gson().fromJson(new JSONObject(new JSONObject(responseString).getString("result")).getString("list"), type));
                this.activity.adapter.setList(this.activity.deviceList);
                // With two or more devices the list scrolls to position 1; with zero or one device
                // the position is left alone.
                if (this.activity.deviceList.size() > 1) {
                    this.activity.listView.setSelection(1);
                }
                this.activity.adapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        Toast.makeText(this.activity, "请求失败，请查看网络", Toast.LENGTH_SHORT).show();
    }
}
