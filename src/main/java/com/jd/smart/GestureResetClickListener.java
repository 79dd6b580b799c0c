/*
 * Confirm-button handler for a JDBaseActivity's gesture-reset prompt: dismisses it, sets the
 * activity's finishing flag so LockStateDismissListener skips its lock_state write, and opens the
 * reset screen with key "create".
 */
package com.jd.smart;

import android.content.Intent;
import android.view.View;

import com.jd.smart.activity.GesturesPwdResetActivity;

class GestureResetClickListener implements View.OnClickListener {
	final JDBaseActivity activity;

	GestureResetClickListener(JDBaseActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.promptDialog.dismiss();
		activity.finishing = true;
		Intent onIntent = new Intent(activity.activity,
				GesturesPwdResetActivity.class);
		onIntent.putExtra("key", "create");
		activity.startPage(onIntent);
	}
}
