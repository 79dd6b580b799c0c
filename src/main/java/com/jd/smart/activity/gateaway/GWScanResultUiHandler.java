/*
 * Switches the scan screen's loading indicator on the handler's looper thread: message 1 shows it,
 * message 2 hides it, and any other code does nothing.
 */
package com.jd.smart.activity.gateaway;

import android.os.Handler;
import android.os.Message;

import com.jd.smart.JDBaseActivity;

class GWScanResultUiHandler extends Handler {
    final GWScanResultUI scanUi;

    GWScanResultUiHandler(GWScanResultUI ui) {
        this.scanUi = ui;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == 1) {
            JDBaseActivity.showLoading(this.scanUi);
        } else if (msg.what == 2) {
            JDBaseActivity.hideLoading(this.scanUi);
        }
    }
}
