/*
 * Handles wait on the busy-provider dialog. The first choice sets waitDialogClicked, reports
 * onSuccess and finishes; after that, a not-wait click or a cancel finds the flag set and reports
 * nothing.
 */
package com.zalnolio.cloudcc.activity;

import android.content.DialogInterface;

import com.zalnolio.smartsdk.utils.SdkLog;

class WaitClickListener implements DialogInterface.OnClickListener {
	final DialogActivity activity;

	WaitClickListener(DialogActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (!activity.waitDialogClicked) {
			activity.waitDialogClicked = true;
			if (activity.statusListener != null)
				activity.statusListener.onSuccess(activity.type);
			SdkLog.debugWithTag("dongxt",
					"activity showWaitDialog  wait");
			activity.finish();
		}
	}
}
