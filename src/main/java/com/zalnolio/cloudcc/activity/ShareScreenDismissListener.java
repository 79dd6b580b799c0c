/*
 * Finishes the activity on any dismissal of the share-screen dialog, without reporting; the click
 * and cancel listeners do the reporting.
 */
package com.zalnolio.cloudcc.activity;

import android.content.DialogInterface;

class ShareScreenDismissListener implements DialogInterface.OnDismissListener {
	final DialogActivity activity;

	ShareScreenDismissListener(DialogActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		activity.finish();
	}
}
