/*
 * Click listener that dismisses the PromptDialog it was built with whenever the attached view is
 * tapped, leaving the detail screen open.
 */
package com.jd.smart.activity.scene;

import android.view.View;

import com.jd.smart.activity.PromptDialog;

class DismissDialogListener implements View.OnClickListener {
    final SceneDeviceDetailUI activity;
    final PromptDialog dialog;

    DismissDialogListener(SceneDeviceDetailUI ui, PromptDialog promptDialog) {
        this.activity = ui;
        this.dialog = promptDialog;
    }

    public void onClick(View v) {
        this.dialog.dismiss();
    }
}
