package com.jd.smart.activity;

/**
 * Leaves the splash for the guide or the main screen once the splash time is over.
 */
class OpenNextRunnable implements Runnable {
	final LoadingActivity activity;

	OpenNextRunnable(LoadingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (!activity.isFinishing()) {
			LoadingActivity.openNextScreen(activity);
		}
	}
}
