/*
 * Closes the camera dialog's activity on cancel. Only the first result counts: if no choice is
 * recorded yet, it sets cameraDialogClicked, reports onCancel for the activity's type and
 * finishes. A later cancel, or a cancel after a click, does nothing.
 */
package com.zalnolio.cloudcc.activity;

import android.content.DialogInterface;

import com.zalnolio.smartsdk.utils.SdkLog;

class CameraCancelListener implements DialogInterface.OnCancelListener {
	final DialogActivity activity;

	CameraCancelListener(DialogActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (!activity.cameraDialogClicked) {
			activity.cameraDialogClicked = true;
			if (activity.statusListener != null)
				activity.statusListener.onCancel(activity.type);
			SdkLog.debugWithTag("dongxt",
					"activity showCameraDialog cancel");
			activity.finish();
		}
	}
}
