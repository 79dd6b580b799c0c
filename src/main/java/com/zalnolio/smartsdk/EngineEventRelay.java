package com.zalnolio.smartsdk;

import com.zalnolio.smartsdk.connect.SignalCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes the service server's events (ServerConnector) to the controller and its listener.
 */
class EngineEventRelay implements SignalCallback {
	final CCHelperController controller;

	EngineEventRelay(CCHelperController controller) {
		this.controller = controller;
	}

	/** A provider took the session: the float view and notification show, the voice starts. */
	@Override
	public void onConnect() {
		controller.showNotification();
		controller.startAudio();
		if (controller.listener != null) {
			controller.listener.onReady();
		}
	}

	/** The link to the server was lost. */
	@Override
	public void onDisconnect() {
		controller.onServerDisconnected();
	}

	/** Text the provider typed for the phone's input field. */
	@Override
	public void onText(String text) {
		controller.logger.d("input text from provider: " + text);
	}

	@Override
	public void onIndex(int index) {
		controller.logger.d("onIndex " + index);
	}

	@Override
	public void onCount(int count) {
		controller.logger.d("onCount " + count);
	}

	/** The provider that took the session, with its work number. */
	@Override
	public void onPair(String providerId, String workNumber) {
		controller.providerId = providerId;
	}

	/** The provider asks for the shared screen at this scale and size limit. */
	@Override
	public void onShareAccepted(int scale, int maxSize) {
		controller.startVideo(scale, maxSize);
	}

	/** The user refused the share: the listener is told 0 as a share's result. */
	@Override
	public void onShareRefused() {
		controller.updateVideoNotice((short) 0);
	}

	@Override
	public void onToggle(boolean toggle) {
		if (controller.listener != null) {
			controller.listener.onVideoToggled(toggle);
		}
	}

	/** The provider's camera request: the camera of this id opens. */
	@Override
	public void onCameraAccepted(int cameraId) {
		controller.openCamera(cameraId);
	}

	/** The server's login answer: its result is the session's state. */
	@Override
	public void onLoginResult(String json) {
		int result;
		try {
			result = new JSONObject(json).optInt("result", 1);
		} catch (JSONException e) {
			result = 1;
		}
		if (controller.listener != null) {
			controller.listener.onStateChange(result);
		}
	}

	/** The server ended the session: 0 as the user asked, else the reason. */
	@Override
	public void onSessionEnd(short code) {
		if (controller.listener != null) {
			if (code == 0) {
				controller.listener.onEnd();
			} else {
				controller.listener.onCode(code);
			}
		}
	}
}
