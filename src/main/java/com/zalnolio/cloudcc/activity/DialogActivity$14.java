package com.zalnolio.cloudcc.activity;

import android.content.DialogInterface;

/**
 * "cc_stop" on the exit dialog: it reports success to the listener, then finishes.
 */
class DialogActivity$14 implements DialogInterface.OnClickListener {
	final DialogActivity activity;

	DialogActivity$14(DialogActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (activity.statusListener != null)
			activity.statusListener.onSuccess(activity.type);
		activity.finish();
	}
}
