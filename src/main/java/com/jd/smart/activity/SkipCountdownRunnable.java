package com.jd.smart.activity;

/**
 * One second of the skip button's countdown: shows the seconds left and, at zero, leaves the
 * splash.
 */
class SkipCountdownRunnable implements Runnable {
	final LoadingActivity activity;

	SkipCountdownRunnable(LoadingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.isFinishing()) {
			return;
		}
		activity.skipCountdown--;
		if (activity.skipCountdown > 0) {
			activity.setSkipText(activity.skipCountdown);
			activity.handler.postDelayed(this, 1000);
		} else {
			LoadingActivity.openNextScreen(activity);
		}
	}
}
