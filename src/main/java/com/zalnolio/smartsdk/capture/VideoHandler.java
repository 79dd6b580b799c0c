package com.zalnolio.smartsdk.capture;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

class VideoHandler extends Handler {
    final VideoChannel            owner;

    VideoHandler(VideoChannel owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {

        switch (msg.what) {
            case 3:
                if (owner.listener != null) {
                    owner.listener.onFlag(msg.arg1 == 1);
                }
                break;
            case 4:
                if (owner.listener != null) {
                    owner.listener.onStart();
                }
                break;
            case 1:
                if (owner.listener != null && !owner.closed) {
                    owner.listener.onPause();
                }
                break;
            case 0:
                if (owner.listener != null) {
                    owner.listener.onStop();
                }
                break;
            case 2:
                if (owner.listener != null) {
                    owner.listener.onReset();
                }
                break;
            case 5:
                if (owner.listener != null) {
                    owner.listener.onSignal(msg.arg1);
                }
                break;
            case 11:
                if (owner.listener != null) {
                    owner.listener.onDeviceCount(msg.arg1);
                }
                break;
            case 6:
                if (owner.listener != null) {
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        int action = bundle.getInt("action");
                        int x = bundle.getInt("x");
                        int y = bundle.getInt("y");
                        owner.listener.onTouchEvent(action, x, y);
                    }
                }
                break;
            case 9:
                if (owner.listener != null) {
                    owner.listener.onQuality(msg.arg1);
                }
                break;
            case 8:
                if (owner.listener != null) {
                    owner.listener.onCommand((short)msg.arg1);
                }
                break;
            case 7:
                if (owner.listener != null) {
                    owner.listener.onKeyEvent(msg.arg1);
                }
                break;
            case 10:
                if (owner.listener != null) {
                    owner.listener.onCameraInfo();
                }
                break;
            case 13:
                if (owner.listener != null) {
                    owner.listener.onPictureTaken();
                }
                break;
            case 12:
                if (owner.listener != null) {
                    owner.listener.onCameraClose();
                }
                break;
            default:
                break;
        }
    }
}
