/*
 * Handles confirm on the timed-task warning by closing the dialog, then reporting true to the
 * ResultCallback held by its TimedTaskCheckHandler, which lets deletion continue despite pending
 * tasks.
 */
package com.jd.smart.activity;

import android.view.View;

class TimedTaskProceedListener implements View.OnClickListener {

    final TimedTaskCheckHandler owner;
    final PromptDialog dialog;

    TimedTaskProceedListener(TimedTaskCheckHandler handler, PromptDialog promptDialog) {
        owner = handler;
        dialog = promptDialog;
    }

    public void onClick(View view) {
        this.dialog.dismiss();
        this.owner.callback.onResult(true);
    }
}
