package com.jd.smart.activity.scene;

import android.widget.Toast;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.utils.ApiResponseHandler;

import org.apache.http.Header;

/**
 * Response handler for deleting a whole scene: once the server removes it, the detail screen
 * closes and the list reloads when it shows again.
 */
class DeleteSceneHandler extends TextResponseHandler {
    final SceneDeviceDetailUI activity;
    final boolean fromListUI;
    final int position;

    DeleteSceneHandler(SceneDeviceDetailUI ui, boolean fromListUI, int position) {
        this.activity = ui;
        this.fromListUI = fromListUI;
        this.position = position;
    }

    public void onStart() {
        JDBaseActivity.showLoading(activity);
        super.onStart();
    }

    public void onFinish() {
        JDBaseActivity.hideLoading(activity);
        super.onFinish();
    }

    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        JdLog.logVerbose("onSuccess", responseString);
        if (ApiResponseHandler.handleApiResult(activity, responseString)) {
            Toast.makeText(activity, "删除成功", Toast.LENGTH_SHORT).show();
            activity.finish();
        }
    }

    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        Toast.makeText(activity, "删除失败，请查看网络", Toast.LENGTH_SHORT).show();
    }
}
