/*
 * Handles the delayed message that RatingDialog.show posts. When the message arrives, the external
 * rating listener is told 0.0 with fromUser true, and then the dialog is dismissed and released.
 */
package com.zalnolio.smartsdk.utils;

import android.os.Handler;
import android.os.Message;

class DismissHandler extends Handler {
	DismissHandler(RatingDialog dialog) {
		this.dialog = dialog;
	}

	private final RatingDialog dialog;
	private static final int MSG_DISMISS_DIALOG = 0;

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_DISMISS_DIALOG:
			SdkLog.debugWithTag("RatingDialog","RatingDialog MSG_DISMISS_DIALOG");
			if (this.dialog.ratingChangeListener != null) {
				this.dialog.ratingChangeListener.onRatingChanged(
						this.dialog.ratingBar, 0.0F, true);
			}
			this.dialog.dismiss();
		}
	}
}
