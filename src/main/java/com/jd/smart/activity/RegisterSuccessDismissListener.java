/*
 * Confirm-button listener for the registration success prompt. It dismisses the prompt and then
 * calls the activity's checkGestureLock.
 */
package com.jd.smart.activity;

import android.view.View;

class RegisterSuccessDismissListener implements View.OnClickListener {
    final RegisterCallback handler;
    final PromptDialog dialog;
    RegisterSuccessDismissListener(RegisterCallback handler, PromptDialog dialog) {
        this.handler = handler;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        handler.activity.checkGestureLock();
    }
}
