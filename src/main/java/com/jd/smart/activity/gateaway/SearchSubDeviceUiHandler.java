/*
 * Switches the sub-device search screen's loading indicator through the fragment-activity base
 * class: message 1 shows it, message 2 hides it, and other codes are ignored.
 */
package com.jd.smart.activity.gateaway;

import android.os.Handler;
import android.os.Message;

import com.jd.smart.JDBaseFragmentActivty;

class SearchSubDeviceUiHandler extends Handler {
    final SearchSubDeviceUI searchUi;

    SearchSubDeviceUiHandler(SearchSubDeviceUI ui) {
        this.searchUi = ui;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == 1) {
            JDBaseFragmentActivty.showLoading(this.searchUi);
        } else if (msg.what == 2) {
            JDBaseFragmentActivty.hideLoading(this.searchUi);
        }
    }
}
