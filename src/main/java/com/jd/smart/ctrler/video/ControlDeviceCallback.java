/*
 * Handles the reply to a device control command sent by the presenter, and shows the loading
 * indicator from onStart to onFinish. On a successful API result it asks for the video address
 * again, so a verification-code command leads straight back to playback.
 */
package com.jd.smart.ctrler.video;

import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.utils.ApiResponseHandler;

import org.apache.http.Header;

class ControlDeviceCallback extends TextResponseHandler {
    ControlDeviceCallback(VideoPlayerPresenter presenter) {
        this.presenter = presenter;
    }

    final VideoPlayerPresenter presenter;

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        // Nothing is logged or requested once the activity is closing.
        if (!presenter.activity.isFinishing()) {
            JdLog.logAndPersist(presenter.className, "controlDevice -- " + responseString);
            if (ApiResponseHandler.handleApiResult(presenter.activity, responseString)) {
                presenter.requestVideoAddress();
            }
        }
    }

    /**
     * A failed command only hides the spinner through onFinish; no dialog is shown.
     */
    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
    }

    @Override
    public void onStart() {
        super.onStart();
        JdLog.logAndPersist(presenter.className, "controlDevice");
        presenter.activity.showLoading(true);
    }

    @Override
    public void onFinish() {
        super.onFinish();
        presenter.activity.showLoading(false);
    }
}
