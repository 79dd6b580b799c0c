/*
 * Handles cancel on the timed-task warning by closing the dialog without calling the
 * ResultCallback, so the deletion flow ends there.
 */
package com.jd.smart.activity;

import android.view.View;

class TimedTaskDismissListener implements View.OnClickListener {

    final TimedTaskCheckHandler owner;
    final PromptDialog dialog;

    TimedTaskDismissListener(TimedTaskCheckHandler handler, PromptDialog promptDialog) {
        owner = handler;
        dialog = promptDialog;
    }

    public void onClick(View view) {
        this.dialog.dismiss();
    }
}
