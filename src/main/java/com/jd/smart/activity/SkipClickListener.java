package com.jd.smart.activity;

import android.view.View;

/**
 * The skip button: stops the countdown and leaves the splash at once.
 */
class SkipClickListener implements View.OnClickListener {
	final LoadingActivity activity;

	SkipClickListener(LoadingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.handler.removeCallbacks(activity.skipRunnable);
		LoadingActivity.openNextScreen(activity);
	}
}
