package com.jd.smart.activity;

/**
 * Wipes a refused pattern off the unlock screen a moment after it was drawn.
 */
class DelayedClearTask implements Runnable {
	final GesturesPwdUnlockActivity activity;

	DelayedClearTask(GesturesPwdUnlockActivity activity) {
		this.activity = activity;
	}

	public void run() {
		activity.lockPatternView.clearPattern();
	}
}
