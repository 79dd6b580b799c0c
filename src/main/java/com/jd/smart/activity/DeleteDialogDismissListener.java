/*
 * Closes the prompt dialog and does nothing else; the DeleteDialogHandler passed in is only
 * stored.
 */
package com.jd.smart.activity;

import android.view.View;

/**
 * Dismisses the prompt dialog.
 */
class DeleteDialogDismissListener implements View.OnClickListener {
    final DeleteDialogHandler ownerHandler;
    final PromptDialog dialog;

    DeleteDialogDismissListener(DeleteDialogHandler h, PromptDialog d) {
        this.ownerHandler = h;
        this.dialog = d;
    }

    public void onClick(View v) {
        dialog.dismiss();
    }
}
