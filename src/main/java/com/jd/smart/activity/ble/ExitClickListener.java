/*
 * Click listener that only calls BleScanActivity.onBackPressed, handled like a back-key press.
 */
package com.jd.smart.activity.ble;

import android.view.View;

class ExitClickListener implements View.OnClickListener {
    final BleScanActivity activity;

    ExitClickListener(BleScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
