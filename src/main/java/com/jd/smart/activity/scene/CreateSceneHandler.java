/*
 * Response callbacks for the create-scene request on CreateSceneUI: a loading indicator covers the
 * request from start to finish, and a response that ApiResponseHandler accepts closes the screen.
 */
package com.jd.smart.activity.scene;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.utils.ApiResponseHandler;

import org.apache.http.Header;

class CreateSceneHandler extends TextResponseHandler {
    final CreateSceneUI activity;

    CreateSceneHandler(CreateSceneUI ui) {
        this.activity = ui;
    }

    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        JdLog.logVerbose("onSuccess", responseString);
        // Only a result accepted by handleApiResult finishes the activity; otherwise the screen
        // stays open, and a transport failure is only logged.
        if (ApiResponseHandler.handleApiResult(this.activity, responseString)) {
            this.activity.finish();
        }
    }

    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        JdLog.logVerbose("onFailure", responseString);
    }

    public void onStart() {
        JDBaseActivity.showLoading(this.activity);
        super.onStart();
    }

    public void onFinish() {
        JDBaseActivity.hideLoading(this.activity);
        super.onFinish();
    }
}
