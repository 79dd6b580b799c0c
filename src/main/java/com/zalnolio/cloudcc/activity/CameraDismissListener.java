/*
 * Finishes the activity whenever the camera dialog is dismissed, by any path, without reporting
 * anything; the click and cancel listeners do the reporting.
 */
package com.zalnolio.cloudcc.activity;

import android.content.DialogInterface;

import com.zalnolio.smartsdk.utils.SdkLog;

class CameraDismissListener implements DialogInterface.OnDismissListener {
	final DialogActivity activity;

	CameraDismissListener(DialogActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		SdkLog.debugWithTag("dongxt",
				"activity showCameraDialog  dismiss");
		activity.finish();
	}
}
