/*
 * Finishes on every dismissal of the server-query dialog, including the broadcast dismiss from
 * DialogCancelReceiver, which reports nothing because dismiss skips the cancel listener.
 */
package com.zalnolio.cloudcc.activity;

import android.content.DialogInterface;

import com.zalnolio.smartsdk.utils.SdkLog;

class ServerQueryDismissListener implements DialogInterface.OnDismissListener {

	final DialogActivity activity;

	ServerQueryDismissListener(DialogActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		SdkLog.debugWithTag("dongxt",
				"activity ProgressDialog onDismiss ");
		activity.finish();
	}
}
