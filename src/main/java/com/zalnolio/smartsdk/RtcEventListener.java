package com.zalnolio.smartsdk;

import com.zalnolio.smartsdk.audio.AudioEngine;

/**
 * The audio engine's state: the microphone's state is kept with the session.
 */
class RtcEventListener implements AudioEngine.Listener {
	final CCHelperController controller;

	RtcEventListener(CCHelperController controller) {
		this.controller = controller;
	}

	@Override
	public void onStarted(String codec) {
		controller.logger.d("audio started " + codec);
	}

	@Override
	public void onMicrophoneChanged(boolean enabled) {
		controller.setMicMuted(!enabled);
	}

	@Override
	public void onReleased() {
		controller.logger.d("audio released");
	}
}
