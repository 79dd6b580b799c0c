/*
 * Reply handler for unbinding from the detail screen: onStart blanks the unbind button and logs.
 * onFailure logs the reply and restores the button's dev_unbind label. onSuccess finishes the
 * screen once handleApiResult accepts the reply.
 */
package com.jd.smart.activity;

import com.jd.smart.R;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.utils.ApiResponseHandler;

import org.apache.http.Header;

/**
 * Finishes the detail screen after a successful unbind.
 * 解绑设备的回调
 */
class UnbindResponseHandler extends TextResponseHandler {
    final DeviceDetailActivity activity;

    UnbindResponseHandler(DeviceDetailActivity a) {
        this.activity = a;
    }

    public void onFailure(int statusCode, Header[] headers, String response, Throwable e) {
        JdLog.logAndPersist("unBind", "" + response);
        activity.unbindButton.setText(R.string.dev_unbind);
    }

    public void onFinish() {
        super.onFinish();
        JdLog.logAndPersist("unBind", "");
    }

    public void onStart() {
        super.onStart();
        activity.unbindButton.setText("");
        JdLog.logAndPersist("unBind", "");
    }

    public void onSuccess(int statusCode, Header[] headers, String response) {
        JdLog.logAndPersist("unBind", "" + response);
        // When handleApiResult rejects the reply, the screen stays open and the button keeps the
        // blank text set in onStart.
        if (ApiResponseHandler.handleApiResult(activity, response)) {
            activity.finish();
        }
    }
}
