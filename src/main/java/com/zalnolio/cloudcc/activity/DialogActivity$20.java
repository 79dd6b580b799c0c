package com.zalnolio.cloudcc.activity;

import android.content.DialogInterface;

/**
 * Every way the update dialog closes finishes the activity.
 */
class DialogActivity$20 implements DialogInterface.OnDismissListener {
	final DialogActivity activity;

	DialogActivity$20(DialogActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		activity.finish();
	}
}
