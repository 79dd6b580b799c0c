/*
 * Turns message 10, which BleUploadCallback schedules 2 seconds after each upload response, into
 * an ACTION_INFO_UPLOADED broadcast; any other message is ignored.
 */
package com.jd.smart.ble;

import android.os.Handler;
import android.os.Message;

class UploadHandler extends Handler {

    final BleUploadUtil owner;

    UploadHandler(BleUploadUtil bleuploadutil) {
        super();
        owner = bleuploadutil;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 10:
                owner.sendBroadcast("com.example.bluetooth.le.ACTION_INFO_UPLOADED");
                break;
        }
    }
}
