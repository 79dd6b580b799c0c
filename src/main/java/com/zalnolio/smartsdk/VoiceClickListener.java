/*
 * Overlay voice button handler; it flips the microphone state through the controller's
 * toggleVoice.
 */
package com.zalnolio.smartsdk;

import android.view.View;

class VoiceClickListener implements View.OnClickListener {
	final CCHelperController controller;

	VoiceClickListener(CCHelperController controller) {
		this.controller = controller;
	}

	@Override
	public void onClick(View v) {
		controller.toggleVoice();
	}
}
