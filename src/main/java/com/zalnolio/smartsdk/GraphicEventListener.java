package com.zalnolio.smartsdk;

import com.zalnolio.smartsdk.connect.StatusListener;

/**
 * The video session's state: the video button becomes usable, and the share's result (1 shared,
 * 2 failed) reaches the notification and the listener.
 */
class GraphicEventListener implements StatusListener {
	final CCHelperController controller;

	GraphicEventListener(CCHelperController controller) {
		this.controller = controller;
	}

	@Override
	public void onReturnMessage(short code) {
		controller.updateVideoNotice(code);
	}

	@Override
	public void onReady() {
		controller.setVideoToggleEnabled(true);
	}

	@Override
	public void onStart() {
		controller.updateVideoNotice((short) 1);
	}

	@Override
	public void onStop() {
		controller.logger.d("video stopped");
	}

	@Override
	public void onError() {
		controller.updateVideoNotice((short) 2);
	}
}
