/*
 * Handles cancel on the busy-provider dialog. The first result sets waitDialogClicked and reports
 * onCancel but does not finish; the dismiss that Dialog.cancel then performs finishes through
 * WaitDismissListener.
 */
package com.zalnolio.cloudcc.activity;

import android.content.DialogInterface;

import com.zalnolio.smartsdk.utils.SdkLog;

class WaitCancelListener implements DialogInterface.OnCancelListener {
	final DialogActivity activity;

	WaitCancelListener(DialogActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (!activity.waitDialogClicked) {
			activity.waitDialogClicked = true;
			if (activity.statusListener != null)
				activity.statusListener.onCancel(activity.type);
			SdkLog.debugWithTag("dongxt",
					"activity showWaitDialog cancel");
		}
	}
}
