package com.zalnolio.cloudcc.activity;

import android.content.DialogInterface;

/**
 * Continue on the update dialog; finishing is left to DialogActivity$20 on dismiss.
 */
class DialogActivity$17 implements DialogInterface.OnClickListener {
	final DialogActivity activity;

	DialogActivity$17(DialogActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (activity.statusListener != null)
			activity.statusListener.onSuccess(activity.type);
	}
}
