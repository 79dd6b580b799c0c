package com.zalnolio.cloudcc.activity;

import android.content.DialogInterface;

/**
 * Every way the exit dialog closes finishes the activity.
 */
class DialogActivity$16 implements DialogInterface.OnDismissListener {
	final DialogActivity activity;

	DialogActivity$16(DialogActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		activity.finish();
	}
}
