/*
 * Response handler for saving the message settings: it wraps the request in the loading indicator,
 * only logs the reply body on success and ignores failures, so the checkboxes keep whatever the
 * user set.
 */
package com.jd.smart.activity.msg_center;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.log.JdLog;

import org.apache.http.Header;

class MsgSettingSaveHandler extends TextResponseHandler {
    final MsgSettingActivity activity;

    MsgSettingSaveHandler( MsgSettingActivity msgSettingActivity ) {
        this.activity = msgSettingActivity;
    }

    @Override
    public void onFailure( int i, Header[] headerArr, String str, Throwable th ) {
    }

    @Override
    public void onFinish() {
        JDBaseActivity.hideLoading( this.activity );
        super.onFinish();
    }

    @Override
    public void onStart() {
        JDBaseActivity.showLoading( this.activity );
        super.onStart();
    }

    @Override
    public void onSuccess( int i, Header[] headerArr, String str ) {
        JdLog.logVerbose( "消息设置", str );
    }
}
