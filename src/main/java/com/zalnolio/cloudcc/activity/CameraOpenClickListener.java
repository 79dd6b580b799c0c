/*
 * Handles the camera dialog's open button. The first choice sets cameraDialogClicked, reports
 * onSuccess and finishes, so a later cancel through CameraCancelListener finds the flag set and
 * reports nothing.
 */
package com.zalnolio.cloudcc.activity;

import android.content.DialogInterface;

import com.zalnolio.smartsdk.utils.SdkLog;

class CameraOpenClickListener implements DialogInterface.OnClickListener {
	final DialogActivity activity;

	CameraOpenClickListener(DialogActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (!activity.cameraDialogClicked) {
			activity.cameraDialogClicked = true;
			if (activity.statusListener != null)
				activity.statusListener.onSuccess(activity.type);
			SdkLog.debugWithTag("dongxt",
					"activity showSatisfactionDialog  ok");
			activity.finish();
		}
	}
}
