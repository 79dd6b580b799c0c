package com.jd.smart.activity;

import java.util.TimerTask;

/**
 * Opens the keyboard on the device name dialog once it is shown; runs on the timer thread, so it
 * posts to the main thread.
 */
class ShowEditTimerTask extends TimerTask {
	final SelectProblemDevActivity activity;

	ShowEditTimerTask(SelectProblemDevActivity activity) {
		this.activity = activity;
	}

	public void run() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				activity.showKeyboard();
			}
		});
	}
}
