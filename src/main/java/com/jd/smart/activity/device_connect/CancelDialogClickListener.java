package com.jd.smart.activity.device_connect;

import android.view.View;

import com.jd.smart.activity.PromptDialog;

/**
 * This is the listener to handle the click to cancel deleting an ifttt
 */
class CancelDialogClickListener implements View.OnClickListener {

    private final DeleteIftttClickListener parent;
    private final PromptDialog dialog;

    CancelDialogClickListener(DeleteIftttClickListener parent, PromptDialog dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
