/*
 * Handles the text response of a role-update request for MsgEditUI. A loading indicator is shown
 * from onStart to onFinish. A failure logs the body and shows a toast while the screen stays open.
 * A success shows the role name in a toast and closes the screen.
 */
package com.jd.smart.activity.family;

import android.widget.Toast;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;

import org.apache.http.Header;

class UpdateRoleHandler extends TextResponseHandler {
    final MsgEditUI activity;

    UpdateRoleHandler(MsgEditUI msgedituiactivity) {
        activity = msgedituiactivity;
    }

    @Override
    public void onFailure(int i, Header headers[], String s, Throwable throwable) {
        JdLog.logVerbose("onFailure", s);
        Toast.makeText(activity, "\u4FEE\u6539\u89D2\u8272\u5931\u8D25\uFF0C\u8BF7\u91CD\u8BD5", Toast.LENGTH_SHORT).show();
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
        // The name is read from roleNameText when the response arrives, so any edit made while the
        // request was running is what the toast shows.
        Toast.makeText(activity, (new StringBuilder()).append("\u6210\u529F\u4FEE\u6539\u89D2\u8272\u201C").append(activity.roleNameText.getText().toString()).append("\u201D").toString(), Toast.LENGTH_SHORT).show();
        // The screen closes only on success; after a failure it stays open with the entered values
        // intact.
        activity.finish();
    }
}
