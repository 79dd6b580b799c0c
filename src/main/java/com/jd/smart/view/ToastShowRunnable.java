package com.jd.smart.view;

/**
 * Puts the toast's next view on screen.
 */
class ToastShowRunnable implements Runnable {
	final CustomerToast toast;

	ToastShowRunnable(CustomerToast toast) {
		this.toast = toast;
	}

	@Override
	public void run() {
		CustomerToast.handleShow(toast);
	}
}
