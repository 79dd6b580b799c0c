/*
 * The update dialog's cancel button reports onCancel but does not finish, leaving any finish to
 * SdkUpdateDismissListener.
 */
package com.zalnolio.cloudcc.activity;

import android.content.DialogInterface;

class SdkUpdateCancelClickListener implements DialogInterface.OnClickListener {
	final DialogActivity activity;

	SdkUpdateCancelClickListener(DialogActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (activity.statusListener != null)
			activity.statusListener.onCancel(activity.type);
	}
}
