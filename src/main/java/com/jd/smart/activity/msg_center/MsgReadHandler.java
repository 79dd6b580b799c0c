package com.jd.smart.activity.msg_center;

import android.app.Activity;

import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;
import com.jd.smart.utils.ApiResponseHandler;

import org.apache.http.Header;

/**
 * Response handler for marking a list's messages read. Once the server accepts, the list's screen
 * reports RESULT_OK, so the message centre it returns to reloads its unread counts.
 */
public class MsgReadHandler extends TextResponseHandler {
    final Activity activity;

    public MsgReadHandler(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        JdLog.logVerbose("onSuccess", responseString);
        if (ApiResponseHandler.handleApiResult(activity, responseString)) {
            activity.setResult(Activity.RESULT_OK);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        JdLog.logVerbose("onFailure", responseString);
    }
}
