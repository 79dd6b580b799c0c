/*
 * Confirms the delete prompt that DeleteDialogCallback built: it dismisses the dialog, then
 * unbinds the activity's current feedId with flag "0", reaching the activity through the
 * callback's listener chain.
 */
package com.jd.smart.activity;

import android.view.View;

class DeleteDialogOkListener implements View.OnClickListener {

    final DeleteDialogCallback owner;
    final PromptDialog dialog;

    DeleteDialogOkListener(DeleteDialogCallback callback, PromptDialog promptDialog) {
        owner = callback;
        dialog = promptDialog;
    }

    public void onClick(View view) {
        this.dialog.dismiss();
        this.owner.owner.activity.unbindDevice(this.owner.owner.activity.feedId, "0");
    }
}
