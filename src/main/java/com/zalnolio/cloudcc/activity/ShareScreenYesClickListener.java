/*
 * Handles yes on the share-screen dialog. The first choice sets shareScreenDialogClicked, reports
 * onSuccess and finishes; the flag stops a following cancel or a repeated click from reporting a
 * second result.
 */
package com.zalnolio.cloudcc.activity;

import android.content.DialogInterface;

import com.zalnolio.smartsdk.utils.SdkLog;

class ShareScreenYesClickListener implements DialogInterface.OnClickListener {
	final DialogActivity activity;

	ShareScreenYesClickListener(DialogActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (!activity.shareScreenDialogClicked) {
			activity.shareScreenDialogClicked = true;
			if (activity.statusListener != null)
				activity.statusListener.onSuccess(activity.type);
			SdkLog.debugWithTag("dongxt",
					"DialogActivity showSharedScreenDialog   ok");
			activity.finish();
		}
	}
}
