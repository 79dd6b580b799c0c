/*
 * Handles the execute-scene request for SceneDeviceDetailUI. An accepted response marks the scene
 * as running and starts a Timer that reloads the detail every two seconds; a rejected response
 * with error code 400 starts the same polling through RetryPollTask; any other rejection or a
 * transport failure returns the screen to its ready-to-execute state.
 */
package com.jd.smart.activity.scene;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.utils.ApiResponseHandler;

import java.util.Timer;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class SceneExecuteHandler extends TextResponseHandler {
    final SceneDeviceDetailUI activity;

    SceneExecuteHandler(SceneDeviceDetailUI ui) {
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
        JdLog.logVerbose("onSuccess", responseString);
        if (ApiResponseHandler.handleApiResult(this.activity, responseString)) {
            this.activity.canExecute = false;
            this.activity.executeButton.setText("停止执行");
            this.activity.statusView.setText("执行中");
            this.activity.timer = new Timer();
            // Delay 0 and period 2000 ms: the first reload fires at once, then one follows every
            // two seconds.
            this.activity.timer.schedule(new ExecutionPollTask(this), 0, 2000);
            return;
        }
        try {
            // The "error" value is itself a JSON string; a missing, empty or literal "null" value
            // leaves errorCode empty, e.g. {"error":"{\"errorCode\":\"400\"}"} yields "400".
            String error = new JSONObject(responseString).optString("error");
            String errorCode = "";
            if (!(TextUtils.isEmpty(error) || error.equals("null"))) {
                errorCode = new JSONObject(error).optString("errorCode");
            }
            if (errorCode.equals("400")) {
                // Unlike the success branch, an existing timer is reused here rather than
                // replaced.
                if (this.activity.timer == null) {
                    this.activity.timer = new Timer();
                }
                this.activity.timer.schedule(new RetryPollTask(this), 0, 2000);
                return;
            }
            this.activity.canExecute = true;
            this.activity.executeButton.setText("执行场景");
            this.activity.statusView.setText("待执行");
            this.activity.editButton.setVisibility(View.VISIBLE);
            this.activity.saveButton.setVisibility(View.GONE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        JdLog.logVerbose("onFailure", responseString);
        this.activity.canExecute = true;
        this.activity.executeButton.setText("执行场景");
        this.activity.statusView.setText("待执行");
        this.activity.editButton.setVisibility(View.VISIBLE);
        this.activity.saveButton.setVisibility(View.GONE);
        Toast.makeText(this.activity, "执行场景失败，请检查网络！", Toast.LENGTH_SHORT).show();
    }
}
