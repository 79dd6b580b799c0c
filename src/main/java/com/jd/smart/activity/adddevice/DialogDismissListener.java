/*
 * Click handler that dismisses the prompt dialog and then finishes Step21Activity, so one tap
 * closes both the dialog and the page.
 */
package com.jd.smart.activity.adddevice;

import android.view.View;

import com.jd.smart.activity.PromptDialog;

class DialogDismissListener implements View.OnClickListener {

    final PromptDialog dialog;
    final Step21Activity activity;

    DialogDismissListener(Step21Activity step21Activity, PromptDialog promptDialog) {
        activity = step21Activity;
        dialog = promptDialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        activity.finish();
    }

}
