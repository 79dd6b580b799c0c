/*
 * Finishes the activity on every dismissal of the switch-provider progress dialog, whether it
 * follows a cancel or comes from the broadcast dismiss in DialogCancelReceiver.
 */
package com.zalnolio.cloudcc.activity;

import android.content.DialogInterface;

import com.zalnolio.smartsdk.utils.SdkLog;

class SwitchProgressDismissListener implements DialogInterface.OnDismissListener {
	final DialogActivity activity;

	SwitchProgressDismissListener(DialogActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		SdkLog.debugWithTag("dongxt",
				"DialogActivity createSwitchProgressDialog   onDismiss");
		activity.finish();
	}
}
