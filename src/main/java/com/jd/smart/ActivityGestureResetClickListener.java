/*
 * Confirm-button handler for the gesture-reset prompt of a JDBaseFragmentActivty: it closes the
 * prompt, marks a reset as pending and opens the reset screen in "create" mode.
 */
package com.jd.smart;

import android.content.Intent;
import android.view.View;

import com.jd.smart.activity.GesturesPwdResetActivity;

class ActivityGestureResetClickListener implements View.OnClickListener {
	final JDBaseFragmentActivty activity;

	ActivityGestureResetClickListener(JDBaseFragmentActivty activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.promptDialog.dismiss();
		// ActivityLockStateDismissListener reads this flag and skips its lock_state write when it
		// is set.
		activity.gestureResetPending = true;
		Intent intent = new Intent(activity.activity,
				GesturesPwdResetActivity.class);
		intent.putExtra("key", "create");
		activity.startPageForward(intent);
	}
}
