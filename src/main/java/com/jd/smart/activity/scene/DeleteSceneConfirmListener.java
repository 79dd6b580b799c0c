package com.jd.smart.activity.scene;

import android.view.View;

import com.jd.smart.activity.PromptDialog;

/**
 * Confirms deleting the whole scene shown on the detail screen.
 */
class DeleteSceneConfirmListener implements View.OnClickListener {
    final SceneDeviceDetailUI activity;
    final PromptDialog dialog;

    DeleteSceneConfirmListener(SceneDeviceDetailUI ui, PromptDialog dialog) {
        this.activity = ui;
        this.dialog = dialog;
    }

    public void onClick(View v) {
        dialog.dismiss();
        activity.deleteScene(activity.sceneId, 0, false);
    }
}
