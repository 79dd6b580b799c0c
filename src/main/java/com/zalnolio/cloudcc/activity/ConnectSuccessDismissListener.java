/*
 * Reports onCancel and finishes on every dismissal of the connect-success dialog, whether from its
 * OK button or from DialogCancelReceiver, since that dialog has no separate cancel listener.
 */
package com.zalnolio.cloudcc.activity;

import android.content.DialogInterface;

import com.zalnolio.smartsdk.utils.SdkLog;

class ConnectSuccessDismissListener implements DialogInterface.OnDismissListener {
	final DialogActivity activity;

	ConnectSuccessDismissListener(DialogActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		SdkLog.debugWithTag("dongxt",
				"DialogActivity showConnectSuccessDialog ondismiss");
		if (activity.statusListener != null)
			activity.statusListener.onCancel(activity.type);
		activity.finish();
	}
}
