package com.zalnolio.cloudcc.activity;

import android.content.DialogInterface;

/**
 * Continue on the update dialog; finishing is left to SdkUpdateDismissListener on dismiss.
 */
class SdkUpdateContinueClickListener implements DialogInterface.OnClickListener {
	final DialogActivity activity;

	SdkUpdateContinueClickListener(DialogActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (activity.statusListener != null)
			activity.statusListener.onSuccess(activity.type);
	}
}
