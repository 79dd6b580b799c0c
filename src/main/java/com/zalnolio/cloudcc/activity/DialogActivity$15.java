package com.zalnolio.cloudcc.activity;

import android.content.DialogInterface;

/**
 * "cc_continue" on the exit dialog: it closes without telling the listener.
 */
class DialogActivity$15 implements DialogInterface.OnClickListener {
	final DialogActivity activity;

	DialogActivity$15(DialogActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
