/*
 * Handles the response that loads MsgSettingActivity's two push switches, system notices and shop
 * messages. A loading indicator is shown on start and hidden on finish. On success the nested
 * result JSON is read, and each switch's checkbox and its matching push value field on the
 * activity are set together. A total_received of "0" instead unchecks both switches and makes them
 * unclickable. Network failures are ignored.
 */
package com.jd.smart.activity.msg_center;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.http.TextResponseHandler;
import com.jd.smart.utils.ApiResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

class MsgSettingLoadHandler extends TextResponseHandler {
    final MsgSettingActivity activity;

    MsgSettingLoadHandler( MsgSettingActivity msgSettingActivity ) {
        this.activity = msgSettingActivity;
    }

    /**
     * A network failure leaves both checkboxes and push values as they were.
     */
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
        // This start hook calls showLoading, while onFinish always
        // calls hideLoading.
        JDBaseActivity.showLoading( this.activity );
        super.onStart();
    }

    @Override
    public void onSuccess( int i, Header[] headerArr, String str ) {
        if ( ApiResponseHandler.handleApiResult( this.activity, str ) ) {
            try {
                // The result and detail_received fields are parsed again from their string form at
                // each level; a missing key makes getString throw JSONException, which lands in
                // the catch below.
                String string = new JSONObject( str ).getString( "result" );
                String detailReceived = new JSONObject( string ).getString( "detail_received" );
                String bizInfo = new JSONObject( detailReceived ).getString( "biz_info" );
                String sysInfo = new JSONObject( detailReceived ).getString( "sys_info" );
                String totalReceived = new JSONObject( string ).getString( "total_received" );
                // Any total_received other than "0", e.g. "3", keeps the switches usable and sets
                // them from sys_info and biz_info; only "0" falls through to the lock-out block.
                if ( totalReceived == null || !totalReceived.equals( "0" ) ) {
                    if ( !( sysInfo == null || sysInfo.equals( "" ) ) ) {
                        // Exactly "0" means off; any other non-empty value, e.g. "1" or "2",
                        // counts as on and stores 1.
                        if ( sysInfo.equals( "0" ) ) {
                            this.activity.sysNoticeCheckBox.setChecked( false );
                            this.activity.sysPushValue = 0;
                        } else {
                            this.activity.sysNoticeCheckBox.setChecked( true );
                            this.activity.sysPushValue = 1;
                        }
                    }
                    if ( !( bizInfo == null || bizInfo.equals( "" ) ) ) {
                        if ( bizInfo.equals( "0" ) ) {
                            this.activity.shopCheckBox.setChecked( false );
                            this.activity.shopPushValue = 0;
                            // These returns end the method so the lock-out block below runs only
                            // when total_received is "0".
                            return;
                        }
                        this.activity.shopCheckBox.setChecked( true );
                        this.activity.shopPushValue = 1;
                        return;
                    }
                    return;
                }
                // Reached only for total_received "0": both switches are unchecked and can no
                // longer be tapped.
                this.activity.sysNoticeCheckBox.setChecked( false );
                this.activity.sysNoticeCheckBox.setClickable( false );
                this.activity.shopCheckBox.setChecked( false );
                this.activity.shopCheckBox.setClickable( false );
            } catch ( JSONException e ) {
                JDBaseActivity.showLoading( this.activity );
                // A malformed reply unchecks both switches but leaves sysPushValue and
                // shopPushValue unchanged.
                this.activity.sysNoticeCheckBox.setChecked( false );
                this.activity.shopCheckBox.setChecked( false );
                e.printStackTrace();
            }
        }
    }
}
