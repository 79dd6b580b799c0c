/*
 * Finishes the activity on any dismissal of the exit dialog, including back presses, which have no
 * cancel listener.
 */
package com.zalnolio.cloudcc.activity;

import android.content.DialogInterface;

class ExitDismissListener implements DialogInterface.OnDismissListener {
	final DialogActivity activity;

	ExitDismissListener(DialogActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		activity.finish();
	}
}
