package com.zalnolio.cloudcc.activity;

import android.content.DialogInterface;

import com.zalnolio.smartsdk.utils.SdkLog;

/**
 * Every way the progress dialog closes finishes the activity; only cancel notifies the listener.
 */
class DialogActivity$3 implements DialogInterface.OnDismissListener {

	final DialogActivity activity;

	DialogActivity$3(DialogActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		SdkLog.debugWithTag("dongxt",
				"activity ProgressDialog onDismiss ");
		activity.finish();
	}
}
