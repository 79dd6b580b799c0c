/*
 * Cancelling the server-query progress dialog reports onCancel for the activity's type and
 * finishes. onDestroy then leaves this type's listener registered in DialogManager.
 */
package com.zalnolio.cloudcc.activity;

import android.content.DialogInterface;

import com.zalnolio.smartsdk.utils.SdkLog;

class ServerQueryCancelListener implements DialogInterface.OnCancelListener {
	final DialogActivity activity;

	ServerQueryCancelListener(DialogActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		SdkLog.debugWithTag("dongxt",
				"activity ProgressDialog onCancel dif ="
						+ activity.statusListener);
		if (activity.statusListener != null)
			activity.statusListener.onCancel(activity.type);
		activity.finish();
	}
}
