/*
 * Dismiss handler for a JDBaseActivity's gesture-reset prompt that stores lock_state 1 for the
 * user unless GestureResetClickListener's confirm path set the activity's finishing flag.
 */
package com.jd.smart;

import android.content.DialogInterface;

import com.jd.smart.utils.PreferenceUtil;

class LockStateDismissListener implements DialogInterface.OnDismissListener {
	final JDBaseActivity activity;
	final String userName;

	LockStateDismissListener(JDBaseActivity activity, String userName) {
		super();
		this.activity = activity;
		this.userName = userName;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		if (!activity.finishing) {
			PreferenceUtil.putValue(activity.activity, userName,
					"lock_state", 1);
		}
	}
}
