/*
 * Click handler that dismisses the PromptDialog passed to its constructor whenever the clicked
 * view fires.
 */
package com.jd.smart.fragment.health;

import android.view.View;

import com.jd.smart.activity.PromptDialog;

class DismissDialogClickListener implements View.OnClickListener {
    final TreadmillTaskFragment fragment;
    final PromptDialog dialog;

    DismissDialogClickListener(TreadmillTaskFragment f, PromptDialog d) {
        this.fragment = f;
        this.dialog = d;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
