package com.jd.smart.activity;

import android.view.View;

/**
 * Confirm of the QR login result dialog: closes the dialog and the page; after a failure the page
 * also closes, so the user scans again.
 */
class PromptDialogListener implements View.OnClickListener {
	final ScanLoginActivity activity;
	final PromptDialog dialog;
	final boolean success;

	PromptDialogListener(ScanLoginActivity activity, PromptDialog dialog, boolean success) {
		this.activity = activity;
		this.dialog = dialog;
		this.success = success;
	}

	public void onClick(View v) {
		dialog.dismiss();
		activity.finish();
	}
}
