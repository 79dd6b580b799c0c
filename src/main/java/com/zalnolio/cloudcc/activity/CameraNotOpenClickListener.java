package com.zalnolio.cloudcc.activity;

import android.content.DialogInterface;

import com.zalnolio.smartsdk.utils.SdkLog;

/**
 * "cc_not_open" on the camera dialog reports failure only if nothing else was handled first.
 */
class CameraNotOpenClickListener implements DialogInterface.OnClickListener {
	final DialogActivity activity;

	CameraNotOpenClickListener(DialogActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (!activity.cameraDialogClicked) {
			activity.cameraDialogClicked = true;
			if (activity.statusListener != null) {
				activity.statusListener.onFailure(activity.type);
			}
			SdkLog.debugWithTag("dongxt",
					"activity showCameraDialog  no");
			activity.finish();
		}
	}
}
