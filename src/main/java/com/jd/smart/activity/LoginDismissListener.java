package com.jd.smart.activity;

import android.content.DialogInterface;

/**
 * Dismissal of the "five failed unlocks" prompt: the dialog is dropped so a new one is built next
 * time.
 */
class LoginDismissListener implements DialogInterface.OnDismissListener {
	final GesturesPwdUnlockActivity activity;

	LoginDismissListener(GesturesPwdUnlockActivity activity) {
		this.activity = activity;
	}

	public void onDismiss(DialogInterface dialog) {
		activity.promptDialog = null;
	}
}
