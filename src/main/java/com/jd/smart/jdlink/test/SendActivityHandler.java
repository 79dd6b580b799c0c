/*
 * Runs the send loop on the main thread for SendActivity. Messages 1 and 2 send lock value 1 or 0
 * and schedule timeout message 4 after timeoutMs; message 4 sets timedOut only while the test is
 * still sending.
 */
package com.jd.smart.jdlink.test;

import android.os.Handler;
import android.os.Message;

class SendActivityHandler extends Handler {

    final SendActivity activity;

    SendActivityHandler(SendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                if (activity.state == SendActivity.SendState.SEND) {
                    activity.timedOut = false;
                    // Replacing any pending message 4 leaves one timeout per command, counted from
                    // this send.
                    activity.handler.removeMessages(4);
                    activity.handler.sendEmptyMessageDelayed(4, activity.timeoutMs);
                    activity.sendCommand("{\"type\":\"controlDevice\",\"data\":[{\"stream_id\":\"lock\",\"current_value\":1}]}");
                }
                break;

            case 2:
                if (activity.state == SendActivity.SendState.SEND) {
                    activity.timedOut = false;
                    activity.handler.removeMessages(4);
                    activity.handler.sendEmptyMessageDelayed(4, activity.timeoutMs);
                    activity.sendCommand("{\"type\":\"controlDevice\",\"data\":[{\"stream_id\":\"lock\",\"current_value\":0}]}");
                }
                break;

            // 超时
            case 4:
                // A message 4 that arrives after a pause leaves timedOut false.
                activity.timedOut = false;
                if (activity.state == SendActivity.SendState.SEND) {
                    activity.timedOut = true;
                }
                break;
        }
    }
}
