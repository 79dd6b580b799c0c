package com.jd.smart.activity;

import android.view.View;

/**
 * Finishes saving and navigates to the device page.
 */
class ContinueAddClickListener implements View.OnClickListener {
    final DeviceEditSaveHandler handler;

    ContinueAddClickListener(DeviceEditSaveHandler h) {
        this.handler = h;
    }

    public void onClick(View v) {
        handler.navigateAfterSave();
    }
}
