package com.jd.smart.activity;

import android.view.View;

/**
 * Confirm of the "five failed unlocks" prompt: forgets the login and the pattern, then opens login.
 */
class LoginRedirectListener implements View.OnClickListener {
	final GesturesPwdUnlockActivity activity;

	LoginRedirectListener(GesturesPwdUnlockActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.saveLockState(0, 4);
		com.jd.smart.view.GesturePwdStore.clearPattern(activity, activity.userName);
		activity.clearLocalData();
		SystemSettingActivity.clearLoginInfo(activity);
		if (activity.promptDialog != null)
			activity.promptDialog.dismiss();
		activity.gotoLogin();
	}
}
