package com.jd.smart.view;

/**
 * Takes the toast's view off the screen.
 */
class ToastHideRunnable implements Runnable {
	final CustomerToast toast;

	ToastHideRunnable(CustomerToast toast) {
		this.toast = toast;
	}

	@Override
	public void run() {
		toast.removeCurrentView();
	}
}
