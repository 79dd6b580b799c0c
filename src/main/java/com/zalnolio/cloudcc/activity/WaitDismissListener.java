/*
 * Finishes the activity on any dismissal of the busy-provider dialog; it is what closes the
 * activity after a back-press cancel, which only reports.
 */
package com.zalnolio.cloudcc.activity;

import android.content.DialogInterface;

import com.zalnolio.smartsdk.utils.SdkLog;

class WaitDismissListener implements DialogInterface.OnDismissListener {
	final DialogActivity activity;

	WaitDismissListener(DialogActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		SdkLog.debugWithTag("dongxt",
				"activity showWaitDialog dismiss");
		activity.finish();
	}
}
