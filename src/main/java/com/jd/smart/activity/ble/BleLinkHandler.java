/*
 * Steps through BleLinkActivity.bleValueList by message code. Code 100 sends the entry at
 * sendIndex and schedules the 300 timeout, or posts 200 once sendIndex equals the list size. Code
 * 200 ends sending, and 300 ends it with a 发送超时 (send timeout) toast.
 */
package com.jd.smart.activity.ble;

import android.os.Handler;
import android.os.Message;

class BleLinkHandler extends Handler {
    final BleLinkActivity activity;

    BleLinkHandler(BleLinkActivity bleLinkActivity) {
        super();
        activity = bleLinkActivity;
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        switch (message.what) {
            default:
                break;
            case 100:
                // sendIndex is not advanced here. If it is beyond the list size, neither branch
                // runs and nothing is posted.
                if (activity.sendIndex < activity.bleValueList.size()) {
                    activity.sendBleValue(activity.bleValueList.get(activity.sendIndex));
                    // 300 fires as a timeout if the write is not acknowledged within 500 ms
                    activity.handler.sendEmptyMessageDelayed(300, 500L);
                } else if (activity.sendIndex == activity.bleValueList.size())
                    activity.handler.sendEmptyMessage(200);
                break;

            case 200:
                activity.sendingList = false;
                break;

            case 300:
                activity.sendingList = false;
                activity.showToast3("发送超时");
                break;
        }
    }
}
