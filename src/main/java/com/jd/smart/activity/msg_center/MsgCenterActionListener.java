/*
 * On a click in the message center, reports a click event under a fixed key through
 * MsgCenterManager.trackClick; nothing else changes.
 */
package com.jd.smart.activity.msg_center;

import android.view.View;

import com.jd.smart.activity.msg_center.util.MsgCenterManager;

class MsgCenterActionListener implements View.OnClickListener {

    final MsgCenterUI activity;

    MsgCenterActionListener(MsgCenterUI activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        MsgCenterManager.getInstance();
        MsgCenterManager.trackClick(activity, "jdwl_app_bzyzc");
    }

}
