/*
 * Created on the thread whose Looper runs it, and turns message 100 into refreshSnapshot on the
 * home view. Other codes are ignored.
 */
package com.jd.smart.home;

import android.os.Handler;
import android.os.Message;

class MainHandler extends Handler {

    final CardHomeView home;

    MainHandler(CardHomeView home) {
        this.home = home;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 100: {
                home.refreshSnapshot();
                break;
            }
        }
    }
}
