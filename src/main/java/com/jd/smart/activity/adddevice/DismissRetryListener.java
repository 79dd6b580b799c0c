/*
 * A click listener for a retry button: it first dismisses the prompt dialog and then calls
 * startConfig on the host activity, so configuration begins again from its start.
 */
package com.jd.smart.activity.adddevice;

import android.view.View;

import com.jd.smart.activity.PromptDialog;

class DismissRetryListener implements View.OnClickListener {

    final Step21Activity activity;
    final PromptDialog dialog;

    DismissRetryListener(Step21Activity activity, PromptDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        activity.startConfig();
    }
}
