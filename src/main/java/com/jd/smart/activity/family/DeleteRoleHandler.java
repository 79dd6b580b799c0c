/*
 * Handles the text response of a role-deletion request for MsgEditUI. A loading indicator is shown
 * from onStart to onFinish. A failure logs the body and shows a toast while the screen stays open.
 * A success shows a toast and closes the screen.
 */
package com.jd.smart.activity.family;

import android.widget.Toast;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;

import org.apache.http.Header;

class DeleteRoleHandler extends TextResponseHandler {
    final MsgEditUI activity;

    DeleteRoleHandler(MsgEditUI msgedituiactivity) {
        activity = msgedituiactivity;
    }

    @Override
    public void onFailure(int i, Header headers[], String s, Throwable throwable) {
        JdLog.logVerbose("onFailure", s);
        Toast.makeText(activity, "\u5220\u9664\u89D2\u8272\u5931\u8D25\uFF0C\u8BF7\u91CD\u8BD5", Toast.LENGTH_SHORT).show();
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
        // Unlike the create and update handlers, this success toast is fixed text and does not
        // include the role name.
        Toast.makeText(activity, "\u5220\u9664\u89D2\u8272\u6210\u529F", Toast.LENGTH_SHORT).show();
        activity.finish();
    }
}
