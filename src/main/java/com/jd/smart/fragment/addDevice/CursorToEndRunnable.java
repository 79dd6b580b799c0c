/*
 * Moves the caret of the Wi-Fi password box to the end of its text. It is posted to the view, so
 * it runs after the handler that posted it has changed the input type.
 */
package com.jd.smart.fragment.addDevice;

class CursorToEndRunnable implements Runnable {
	final PasswordVisibilityListener listener;

	CursorToEndRunnable(PasswordVisibilityListener passwordVisibilityListener) {
		this.listener = passwordVisibilityListener;
	}

	@Override
	public void run() {
		// Start and end are both the text length, so the selection collapses to a caret after the
		// last character.
		listener.fragment.passwordInput.setSelection(listener.fragment.passwordInput
				.getText().length(),
				listener.fragment.passwordInput.getText().length());
	}
}
