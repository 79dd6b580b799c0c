/*
 * Turns request timeouts and redirects into RESPONSE_TIMEOUT and RESPONSE_REDIRECTION messages on
 * the activity's handler. The handler then removes the load-more row and shows the reload view.
 * The response code and texts are only used for logging, never passed to the handler.
 */
package com.jd.mobiledd.sdk.ui.activity;

import android.os.Message;

import com.jd.mobiledd.sdk.http.base.HttpTaskRunner;
import com.jd.mobiledd.sdk.utils.Logger2;

class RecentBuyRedirectListener implements HttpTaskRunner.OnTimeOutOrRedirectListener {
    final ActivityRecentBuy activity;

    RecentBuyRedirectListener(ActivityRecentBuy activity) {
        this.activity = activity;
    }

    @Override
    public void onRedirect(int code, String result, String rtn) {
        Logger2.debug(activity.TAG, "------ onRedirect() ------>");
        // The code, content and description are joined here for the debug log at the end of
        // onRedirect.
        StringBuffer sb = new StringBuffer();
        sb.append("Response Code: ").append(code).append(" Response Content: ").append(result).append(" description: ").append(rtn);

        // Posting through mHandler keeps the UI work on the activity's thread, whatever thread
        // this callback arrives on.
        Message message = activity.mHandler.obtainMessage();
        message.what = ActivityRecentBuy.RESPONSE_REDIRECTION;
        activity.mHandler.sendMessage(message);

        Logger2.debug(activity.TAG, "------ onRedirect() : " + sb + "------");
        Logger2.debug(activity.TAG, "<------ onRedirect() ------");
    }

    @Override
    public void onTimeout(int code, String result, String rtn) {
        Logger2.debug(activity.TAG, "------ onTimeout() ------>");
        StringBuffer sb = new StringBuffer();
        sb.append("Response Code: ").append(code).append(" Response Content: ").append(result).append(" description: ").append(rtn);

        Message message = activity.mHandler.obtainMessage();
        message.what = ActivityRecentBuy.RESPONSE_TIMEOUT;
        activity.mHandler.sendMessage(message);
        Logger2.debug(activity.TAG, "<------ onTimeout() ------");
    }
}
