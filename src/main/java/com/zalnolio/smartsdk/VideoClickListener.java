/*
 * Overlay video button handler; it flips video pause through the controller, which updates the
 * overlay and notification.
 */
package com.zalnolio.smartsdk;

import android.view.View;

class VideoClickListener implements View.OnClickListener {
	final CCHelperController controller;

	VideoClickListener(CCHelperController controller) {
		this.controller = controller;
	}

	@Override
	public void onClick(View v) {
		controller.toggleVideo();
	}
}
