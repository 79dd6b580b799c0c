/*
 * Handler tied to the looper of the thread that builds it. Message 0 dismisses the fragment's
 * popup, and every other message is ignored.
 */
package com.jd.smart.fragment.video;

import android.os.Handler;
import android.os.Message;

class VideoHandler extends Handler {

    final VideoFragment fragment;

    VideoHandler(VideoFragment f) {
        fragment = f;
    }
    
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
            	fragment.dismissPopup();
                break;
            default:
                break;
        }
    }

}
