/*
 * Click listener that dismisses the PromptDialog it was built with, leaving the BodyFatActivity
 * untouched.
 */
package com.jd.smart.activity;

import android.view.View;

class BodyFatDismissListener implements View.OnClickListener {
    final BodyFatActivity activity;
    final PromptDialog dialog;

    BodyFatDismissListener(BodyFatActivity activity, PromptDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        this.dialog.dismiss();
    }
}
