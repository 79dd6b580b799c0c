/*
 * Click handler that closes the given prompt dialog, then calls clearLogs on the execution-log
 * activity, so the dialog is gone before the logs are cleared.
 */
package com.jd.smart.activity.timer;

import android.view.View;

import com.jd.smart.activity.PromptDialog;

class DismissPromptClickListener implements View.OnClickListener {
    final PromptDialog dialog;
    final ExecutionLogActivity activity;

    DismissPromptClickListener(ExecutionLogActivity executionLogActivity, PromptDialog promptDialog) {
        this.activity = executionLogActivity;
        this.dialog = promptDialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        activity.clearLogs();
    }
}
