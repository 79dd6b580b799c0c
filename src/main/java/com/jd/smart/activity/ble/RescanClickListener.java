/*
 * Click listener that calls the activity's requestEnableBluetooth and then its
 * dismissPromptDialog, in that order.
 */
package com.jd.smart.activity.ble;

import android.view.View;

class RescanClickListener implements View.OnClickListener {
    final BleScanActivity activity;

    RescanClickListener(BleScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.requestEnableBluetooth();
        activity.dismissPromptDialog();
    }
}
