/*
 * Dismiss handler for the gesture-reset prompt of a JDBaseFragmentActivty that stores lock_state 1
 * under the user's name unless the confirm button started a reset.
 */
package com.jd.smart;

import android.content.DialogInterface;

import com.jd.smart.utils.PreferenceUtil;

class ActivityLockStateDismissListener implements
		DialogInterface.OnDismissListener {
	final JDBaseFragmentActivty activity;
	final String userName;

	ActivityLockStateDismissListener(JDBaseFragmentActivty activity,
			String userName) {
		super();
		this.activity = activity;
		this.userName = userName;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// The flag is set only by ActivityGestureResetClickListener.
		if (!activity.gestureResetPending) {
			PreferenceUtil.putValue(activity.activity, userName,
					"lock_state", 1);
		}
	}
}
