/*
 * Switches the gateway device-list screen's loading indicator, through that screen's activity
 * field: what 1 shows it, what 2 hides it, and other values are ignored.
 */
package com.jd.smart.activity.gateaway;

import android.os.Handler;
import android.os.Message;

import com.jd.smart.JDBaseActivity;

class GateawayDevListUiHandler extends Handler {
    final GateawayDevListUI gateawayUi;

    GateawayDevListUiHandler(GateawayDevListUI ui) {
        this.gateawayUi = ui;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == 1) {
            JDBaseActivity.showLoading(this.gateawayUi.activity);
        } else if (msg.what == 2) {
            JDBaseActivity.hideLoading(this.gateawayUi.activity);
        }
    }
}
