package com.zbar.lib.android;

import android.view.View;

import com.jd.smart.activity.PromptDialog;

/** Closes the "network unavailable" dialog. */
final class DialogCancelListener implements View.OnClickListener {
    final CaptureActivity activity;
    final PromptDialog dialog;

    DialogCancelListener(CaptureActivity activity, PromptDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
