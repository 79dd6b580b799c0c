/*
 * Confirm-button listener for the feedback success prompt. It dismisses the prompt and then closes
 * QuestionFeedbackActivity through finishWithAnimation.
 */
package com.jd.smart.activity;

import android.view.View;

class PromptDismissListener implements View.OnClickListener {
    final QuestionFeedbackResponseHandler handler;
    final PromptDialog dialog;
    PromptDismissListener(QuestionFeedbackResponseHandler handler, PromptDialog dialog) {
        this.handler = handler;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        handler.activity.finishWithAnimation();
    }
}
