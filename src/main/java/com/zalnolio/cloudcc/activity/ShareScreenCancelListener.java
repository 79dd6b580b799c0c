/*
 * Handles cancel on the share-screen dialog, from back or from DialogCancelReceiver. It reports
 * onCancel and finishes only if no yes or no click has already set shareScreenDialogClicked, so
 * each dialog reports one result.
 */
package com.zalnolio.cloudcc.activity;

import android.content.DialogInterface;

import com.zalnolio.smartsdk.utils.SdkLog;

class ShareScreenCancelListener implements DialogInterface.OnCancelListener {
	final DialogActivity activity;

	ShareScreenCancelListener(DialogActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (!activity.shareScreenDialogClicked) {
			activity.shareScreenDialogClicked = true;
			if (activity.statusListener != null)
				activity.statusListener.onCancel(activity.type);
			SdkLog.debugWithTag("dongxt",
					"DialogActivity showSharedScreenDialog   onCancel");
			activity.finish();
		}
	}
}
