/*
 * Stop on the exit dialog reports onSuccess for the activity's type when a status listener is set,
 * then finishes.
 */
package com.zalnolio.cloudcc.activity;

import android.content.DialogInterface;

class ExitStopClickListener implements DialogInterface.OnClickListener {
	final DialogActivity activity;

	ExitStopClickListener(DialogActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (activity.statusListener != null)
			activity.statusListener.onSuccess(activity.type);
		activity.finish();
	}
}
