/*
 * Turns a what-0 message into SdkCore.captureCurrentActivity() on the handler's thread, and
 * ignores other message codes.
 */
package com.zalnolio.smartsdk.b;

import android.os.Handler;
import android.os.Message;

class ScreenshotHandler extends Handler {
	final SdkCore manager;

	ScreenshotHandler(SdkCore manager) {
		this.manager = manager;
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case 0:
			manager.captureCurrentActivity();
			break;
		default:
			break;
		}
	}
}
