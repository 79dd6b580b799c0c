/*
 * Handles the name submission request for SceneNameUI, with a loading indicator spanning it; an
 * accepted response hands the trimmed name to submitName, and a transport failure shows a
 * submit-failed toast.
 */
package com.jd.smart.activity.scene;

import android.widget.Toast;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.utils.ApiResponseHandler;

import org.apache.http.Header;

class SceneNameSubmitHandler extends TextResponseHandler {
    final SceneNameUI activity;

    SceneNameSubmitHandler(SceneNameUI ui) {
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
            // The name is read from nameEdit when the response arrives, not when the request was
            // sent, and surrounding spaces are trimmed.
            this.activity.submitName(this.activity.nameEdit.getText().toString().trim());
        }
    }

    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        JdLog.logVerbose("onFailure", responseString);
        Toast.makeText(this.activity, "提交失败，请查看网络！", Toast.LENGTH_SHORT).show();
    }
}
