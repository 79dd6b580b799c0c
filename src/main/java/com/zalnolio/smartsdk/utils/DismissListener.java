/*
 * Dismiss callback attached to the rating dialog's Android dialog; it only writes a debug log
 * line.
 */
package com.zalnolio.smartsdk.utils;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnDismissListener {

	DismissListener(RatingDialog dialog) {
		this.dialog = dialog;
	}

	private RatingDialog dialog;

	public void onDismiss(DialogInterface dialog) {
		SdkLog.debugWithTag("RatingDialog","RatingDialog dismiss");
	}
}
