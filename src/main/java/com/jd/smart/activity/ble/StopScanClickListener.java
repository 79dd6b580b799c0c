/*
 * Click listener whose only action is dismissing BleScanActivity's prompt dialog through
 * dismissPromptDialog.
 */
package com.jd.smart.activity.ble;

import android.view.View;

class StopScanClickListener implements View.OnClickListener {
    final BleScanActivity activity;

    StopScanClickListener(BleScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.dismissPromptDialog();
    }
}
