package com.zalnolio.cloudcc.activity;

import android.content.DialogInterface;

import com.zalnolio.smartsdk.utils.SdkLog;

/**
 * OK on the connect-success dialog. Its dismiss also fires DialogActivity$21, which reports
 * onCancel.
 */
class DialogActivity$12 implements DialogInterface.OnClickListener {
	final DialogActivity activity;

	DialogActivity$12(DialogActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (dialog != null)
			dialog.dismiss();
		SdkLog.debugWithTag("dongxt",
				"DialogActivity showConnectSuccessDialog ok");
		activity.finish();
	}
}
