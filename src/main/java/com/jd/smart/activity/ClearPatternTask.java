package com.jd.smart.activity;

/**
 * Wipes the drawn pattern off the gesture set screen; posted 300 ms after each stage change.
 */
class ClearPatternTask implements Runnable {
	final GesturesPwdResetActivity activity;

	ClearPatternTask(GesturesPwdResetActivity activity) {
		this.activity = activity;
	}

	public void run() {
		activity.lockPatternView.clearPattern();
	}
}
