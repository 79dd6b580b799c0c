/*
 * Ends the edit screen's save flow through finishSaving only, without the page navigation that
 * navigateAfterSave adds after that same call.
 */
package com.jd.smart.activity;

import android.view.View;

/**
 * Finishes saving without navigating.
 */
class CancelAddClickListener implements View.OnClickListener {
    final DeviceEditSaveHandler handler;

    CancelAddClickListener(DeviceEditSaveHandler h) {
        this.handler = h;
    }

    public void onClick(View v) {
        handler.activity.finishSaving();
    }
}
