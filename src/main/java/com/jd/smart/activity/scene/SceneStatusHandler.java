/*
 * Handles the scene status request for SceneDeviceDetailUI. Each response first resets the screen
 * to the finished, executable state; an accepted response then reads result.sceneStatus, where 2
 * puts the screen back into the running state and any other number keeps it finished, before
 * reloading the detail. A transport failure leaves the screen in the running state with a network
 * toast.
 */
package com.jd.smart.activity.scene;

import android.view.View;
import android.widget.Toast;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.utils.ApiResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class SceneStatusHandler extends TextResponseHandler {

    final SceneDeviceDetailUI activity;

    SceneStatusHandler(SceneDeviceDetailUI ui) {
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
        // These defaults apply even when handleApiResult rejects the response, so a rejection
        // leaves the screen finished and executable.
        this.activity.canExecute = true;
        this.activity.statusView.setText("已完成");
        this.activity.executeButton.setText("执行场景");
        if (ApiResponseHandler.handleApiResult(this.activity, responseString)) {
            try {
                String sceneStatus = new JSONObject(new JSONObject(responseString).getString("result")).getString("sceneStatus");
                // A null or empty status skips the switch but still reaches loadDetail; e.g. "2"
                // selects running, while "0" or "5" selects finished.
                if (!(sceneStatus == null || sceneStatus.equals(""))) {
                    switch (Integer.parseInt(sceneStatus)) {
                        case 2:
                            this.activity.canExecute = false;
                            this.activity.statusView.setText("执行中");
                            this.activity.executeButton.setText("停止执行");
                            Toast.makeText(this.activity, "执行场景失败！", Toast.LENGTH_SHORT).show();
                            this.activity.editButton.setVisibility(View.GONE);
                            this.activity.saveButton.setVisibility(View.GONE);
                            break;
                        default:
                            this.activity.canExecute = true;
                            this.activity.statusView.setText("已完成");
                            this.activity.executeButton.setText("执行场景");
                            this.activity.editButton.setVisibility(View.VISIBLE);
                            this.activity.saveButton.setVisibility(View.GONE);
                            break;
                    }
                }
                // loadDetail runs only after the status was read, so a missing "result" or
                // "sceneStatus" field skips the reload.
                this.activity.loadDetail();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        JdLog.logVerbose("onFailure", responseString);
        // A failed status request assumes the scene is still running, so editing stays hidden and
        // the execute button shows the stop label.
        this.activity.canExecute = false;
        this.activity.statusView.setText("执行中");
        this.activity.executeButton.setText("停止执行");
        this.activity.editButton.setVisibility(View.GONE);
        this.activity.saveButton.setVisibility(View.GONE);
        Toast.makeText(this.activity, "执行场景失败，请检查网络！", Toast.LENGTH_SHORT).show();
    }
}
