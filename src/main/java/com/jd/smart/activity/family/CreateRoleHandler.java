/*
 * Handles the text response of a role-creation request for MsgEditUI. A loading indicator is shown
 * in onStart and hidden in onFinish. A failure logs the body and shows a short toast, leaving the
 * screen open. A success shows a toast with the role name and closes the screen.
 */
package com.jd.smart.activity.family;

import android.widget.Toast;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;

import org.apache.http.Header;

class CreateRoleHandler extends TextResponseHandler {
    final MsgEditUI activity;

    CreateRoleHandler(MsgEditUI msgedituiactivity) {
        activity = msgedituiactivity;
    }

    @Override
    public void onFailure(int i, Header headers[], String s, Throwable throwable) {
        JdLog.logVerbose("onFailure", s);
        Toast.makeText(activity, "\u89D2\u8272\u5EFA\u7ACB\u5931\u8D25\uFF0C\u8BF7\u91CD\u8BD5", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFinish() {
        JDBaseActivity.hideLoading(activity);
        super.onFinish();
    }

    @Override
    public void onStart() {
        JDBaseActivity.showLoading(activity);
        super.onStart();
    }

    @Override
    public void onSuccess(int i, Header headers[], String s) {
        JdLog.logVerbose("onSuccess", s);
        // The name is read from roleNameText when the response arrives, not when the request was
        // sent.
        Toast.makeText(activity, (new StringBuilder()).append("\u6210\u529F\u5EFA\u7ACB\u89D2\u8272\u201C").append(activity.roleNameText.getText().toString()).append("\u201D").toString(), Toast.LENGTH_SHORT).show();
        activity.finish();
    }
}
