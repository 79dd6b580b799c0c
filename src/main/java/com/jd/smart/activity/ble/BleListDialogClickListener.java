/*
 * Click listener for a PromptDialog shown over BleListActivity. It dismisses the dialog first and
 * then calls onBackPressed, so the dialog is closed before the activity handles back.
 */
package com.jd.smart.activity.ble;

import android.view.View;

import com.jd.smart.activity.PromptDialog;

class BleListDialogClickListener implements View.OnClickListener {
    final BleListActivity activity;
    final PromptDialog dialog;

    BleListDialogClickListener(BleListActivity bleListActivity, PromptDialog promptDialog) {
        activity = bleListActivity;
        dialog = promptDialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        activity.onBackPressed();
    }
}
