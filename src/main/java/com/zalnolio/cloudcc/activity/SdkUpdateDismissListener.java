/*
 * Finishes the activity whenever the update dialog is dismissed; it is the only listener on that
 * dialog that finishes.
 */
package com.zalnolio.cloudcc.activity;

import android.content.DialogInterface;

class SdkUpdateDismissListener implements DialogInterface.OnDismissListener {
	final DialogActivity activity;

	SdkUpdateDismissListener(DialogActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		activity.finish();
	}
}
