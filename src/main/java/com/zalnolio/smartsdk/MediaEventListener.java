package com.zalnolio.smartsdk;

import android.os.Message;

import com.zalnolio.smartsdk.camera.CameraPreviewManager;
import com.zalnolio.smartsdk.capture.VideoSessionManager;

/**
 * The camera's encoded pictures go to the video session; a saved photo is told to the user.
 */
class MediaEventListener implements CameraPreviewManager.PreviewListener {
	final CCHelperController controller;

	MediaEventListener(CCHelperController controller) {
		this.controller = controller;
	}

	@Override
	public void onEncodedFrame(byte[] data, int height, int width, int quality, int sendBlockCount) {
		VideoSessionManager.getInstance().takeCameraFrame(data, height, width, quality, sendBlockCount);
	}

	@Override
	public void onPictureSaved(boolean result) {
		Message msg = Message.obtain(controller.handler, 5);
		msg.arg1 = result ? 1 : 0;
		msg.sendToTarget();
	}
}
