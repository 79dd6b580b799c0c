/*
 * Closes the prompt dialog and then turns the translucent status bar back on through the owning
 * DeleteDialogHandler's activity.
 */
package com.jd.smart.activity;

import android.view.View;

/**
 * Dismisses the dialog and re-enables the translucent status bar.
 */
class DeleteConfirmYesListener implements View.OnClickListener {
    final DeleteDialogHandler ownerHandler;
    final PromptDialog dialog;

    DeleteConfirmYesListener(DeleteDialogHandler h, PromptDialog d) {
        this.ownerHandler = h;
        this.dialog = d;
    }

    public void onClick(View v) {
        dialog.dismiss();
        ownerHandler.activity.setTranslucentStatusBar(true);
    }
}
