/*
 * Handles not-wait on the busy-provider dialog. The first choice sets waitDialogClicked, reports
 * onFailure and finishes; once any wait listener has set the flag, later clicks or cancels report
 * nothing.
 */
package com.zalnolio.cloudcc.activity;

import android.content.DialogInterface;

import com.zalnolio.smartsdk.utils.SdkLog;

class NoWaitClickListener implements DialogInterface.OnClickListener {
	final DialogActivity activity;

	NoWaitClickListener(DialogActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (!activity.waitDialogClicked) {
			activity.waitDialogClicked = true;
			if (activity.statusListener != null)
				activity.statusListener.onFailure(activity.type);
			SdkLog.debugWithTag("dongxt",
					"activity showWaitDialog  on wait ");
			activity.finish();
		}
	}
}
