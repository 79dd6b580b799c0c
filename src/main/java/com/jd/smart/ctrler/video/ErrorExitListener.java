/*
 * Closes the player after the network-error prompt is confirmed, finishing the activity with the
 * slide-out animation pair and then dismissing the prompt. The presenter is reached through the
 * details callback that opened the dialog.
 */
package com.jd.smart.ctrler.video;

import android.view.View;

import com.jd.smart.R;
import com.jd.smart.activity.PromptDialog;

class ErrorExitListener implements View.OnClickListener {
    ErrorExitListener(ProductDetailsCallback parentCallback, PromptDialog dialog) {
        this.parentCallback = parentCallback;
        this.dialog = dialog;
    }

    final ProductDetailsCallback parentCallback;
    final PromptDialog dialog;

    @Override
    public void onClick(View view) {
        parentCallback.presenter.activity.finish();
        parentCallback.presenter.activity.overridePendingTransition(R.anim.main_translatexf100to0, R.anim.main_translatex0to100);
        dialog.dismiss();
    }
}
