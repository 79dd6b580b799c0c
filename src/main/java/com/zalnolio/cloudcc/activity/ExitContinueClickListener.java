/*
 * Continue on the exit dialog finishes the activity with no report, unlike the stop button, which
 * reports onSuccess.
 */
package com.zalnolio.cloudcc.activity;

import android.content.DialogInterface;

class ExitContinueClickListener implements DialogInterface.OnClickListener {
	final DialogActivity activity;

	ExitContinueClickListener(DialogActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
