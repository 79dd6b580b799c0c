/*
 * Handles the reply to the unshare request that FeedClickListener posted. A failure shows a short
 * toast with the message field. onFinish hides the loading indicator that FeedClickListener
 * showed. A passing API result closes that listener's dialog and finishes the screen as a removed
 * device.
 */
package com.jd.smart.activity;

import android.widget.Toast;
import com.jd.smart.JDBaseActivity;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.utils.ApiResponseHandler;
import com.jd.smart.view.CustomerToast;

import org.apache.http.Header;

class FeedResponseHandler extends TextResponseHandler {

    final FeedClickListener owner;
    String message = "";

    FeedResponseHandler(FeedClickListener listener) {
        super();
        owner = listener;
    }

    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable e) {
        CustomerToast.makeText(owner.host.owner.activity, message, Toast.LENGTH_SHORT).show();
    }

    public void onFinish() {
        super.onFinish();
        // This clears the loading indicator that FeedClickListener showed just before posting.
        JDBaseActivity.hideLoading(owner.host.owner.activity);
    }

    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        JdLog.logDefault("" + responseString);
        if (ApiResponseHandler.handleApiResult(owner.host.owner.activity, responseString)) {
            // The dismiss and the finish are wrapped together, so an exception from either is
            // logged instead of escaping the callback; if dismiss throws, the finish is skipped.
            try {
                this.owner.dialog.dismiss();
                this.owner.host.owner.finishDeviceRemoved();
            } catch (Throwable e) {
                JdLog.logThrowable(e);
            }
        }
    }

}
