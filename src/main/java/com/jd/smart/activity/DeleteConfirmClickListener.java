/*
 * Confirm handler for the delete prompt built by DeleteConfirmCallback: it closes the dialog, logs
 * an analytics event, then force-unbinds the device with flag "0".
 */
package com.jd.smart.activity;

import android.view.View;

import com.weltetia.cloud.jbox.utils.MobJaAgentProxy;

/**
 * Reports analytics and unbinds the device when the user confirms deletion.
 */
class DeleteConfirmClickListener implements View.OnClickListener {
    final DeleteConfirmCallback ownerHandler;
    final PromptDialog dialog;

    DeleteConfirmClickListener(DeleteConfirmCallback h, PromptDialog d) {
        this.ownerHandler = h;
        this.dialog = d;
    }

    public void onClick(View v) {
        dialog.dismiss();
        // The settings activity is reached through two owner links: this callback's owner is the
        // delete click listener, which holds the activity.
        MobJaAgentProxy.onEvent(ownerHandler.ownerHandler.activity.activity, "weilian_201607054|33");
        ownerHandler.ownerHandler.activity.unbindDeviceForce(ownerHandler.ownerHandler.activity.feedId, "0");
    }
}
