package com.zalnolio.cloudcc.activity;

import android.content.DialogInterface;

import com.zalnolio.smartsdk.utils.SdkLog;

/**
 * Reports onCancel on every dismissal, including after OK and after the ConnectSuccessCancel
 * broadcast.
 */
class DialogActivity$21 implements DialogInterface.OnDismissListener {
	final DialogActivity activity;

	DialogActivity$21(DialogActivity activity) {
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
