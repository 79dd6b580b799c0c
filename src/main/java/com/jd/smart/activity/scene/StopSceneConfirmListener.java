package com.jd.smart.activity.scene;

import android.view.View;

import com.jd.smart.activity.PromptDialog;

/**
 * Confirms stopping a running scene.
 */
class StopSceneConfirmListener implements View.OnClickListener {
    final SceneDeviceDetailUI activity;
    final PromptDialog dialog;

    StopSceneConfirmListener(SceneDeviceDetailUI ui, PromptDialog dialog) {
        this.activity = ui;
        this.dialog = dialog;
    }

    public void onClick(View v) {
        dialog.dismiss();
        activity.stopScene();
    }
}
