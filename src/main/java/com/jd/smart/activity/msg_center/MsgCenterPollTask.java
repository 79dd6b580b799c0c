/*
 * Timer task that asks the shared MsgCenterManager to poll messages and then status for the
 * message center screen; it runs on the Timer's thread.
 */
package com.jd.smart.activity.msg_center;

import java.util.TimerTask;

import com.jd.smart.activity.msg_center.util.MsgCenterManager;

class MsgCenterPollTask extends TimerTask {
    final MsgCenterUI activity;

    MsgCenterPollTask(MsgCenterUI activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        MsgCenterManager.getInstance().pollMessages(activity);
        MsgCenterManager.getInstance().pollStatus(activity);
    }
}
