/*
 * Cancelling the switch-provider progress dialog reports onCancel for the activity's type and
 * finishes. A broadcast from DialogCancelReceiver dismisses instead, so it never reaches this
 * listener.
 */
package com.zalnolio.cloudcc.activity;

import android.content.DialogInterface;

import com.zalnolio.smartsdk.utils.SdkLog;

class SwitchProgressCancelListener implements DialogInterface.OnCancelListener {
	final DialogActivity activity;

	SwitchProgressCancelListener(DialogActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		SdkLog.debugWithTag("dongxt",
				"DialogActivity createSwitchProgressDialog   onCancel");
		if (activity.statusListener != null)
			activity.statusListener.onCancel(activity.type);
		activity.finish();
	}
}
