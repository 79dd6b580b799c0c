package com.zalnolio.cloudcc.activity;

import android.content.DialogInterface;

/**
 * Every way the share-screen dialog closes finishes the activity.
 */
class DialogActivity$25 implements DialogInterface.OnDismissListener {
	final DialogActivity activity;

	DialogActivity$25(DialogActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		activity.finish();
	}
}
