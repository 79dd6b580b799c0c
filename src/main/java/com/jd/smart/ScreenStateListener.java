/*
 * Screen-state callback for JDApplication: when the screen turns on and a current activity is in
 * the foreground, it asks for the gesture unlock if needed; when it turns off, it reports -1 to
 * the activity count, as onStop does.
 */
package com.jd.smart;

import com.jd.smart.receiver.ScreenObserver;

class ScreenStateListener implements ScreenObserver.ScreenStateCallback {
	final JDApplication application;

	ScreenStateListener(JDApplication application) {
		this.application = application;
	}

	@Override
	public void onScreenOn() {
		if (JDApplication.currentActivity != null) {
			if (application.isAppForeground(JDApplication.currentActivity)) {
				application.showGestureUnlockIfNeeded(JDApplication.currentActivity);
			}
		}
	}

	@Override
	public void onScreenOff() {
		if (JDApplication.currentActivity != null)
			application.onActivityCountChanged(JDApplication.currentActivity, -1);
	}
}
