/*
 * Reports onCancel when the update dialog is cancelled; the dismiss that follows a cancel finishes
 * through SdkUpdateDismissListener.
 */
package com.zalnolio.cloudcc.activity;

import android.content.DialogInterface;

class SdkUpdateCancelListener implements DialogInterface.OnCancelListener {
	final DialogActivity activity;

	SdkUpdateCancelListener(DialogActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (activity.statusListener != null)
			activity.statusListener.onCancel(activity.type);
	}
}
