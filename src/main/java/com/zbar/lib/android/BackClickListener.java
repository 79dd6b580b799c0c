/*
 * Forwards a tap on the capture screen's iv_left icon to CaptureActivity.onBackPressed, which also
 * dismisses the controller popup.
 */
package com.zbar.lib.android;

import android.view.View;

class BackClickListener implements View.OnClickListener {
    final CaptureActivity activity;

    BackClickListener(CaptureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();

    }
}
