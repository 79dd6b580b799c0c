package com.zalnolio.cloudcc.activity;

import android.content.DialogInterface;

import com.zalnolio.smartsdk.utils.SdkLog;

/**
 * OK on the connect-success dialog. Its dismiss also fires ConnectSuccessDismissListener, which reports
 * onCancel.
 */
class ConnectSuccessOkClickListener implements DialogInterface.OnClickListener {
	final DialogActivity activity;

	ConnectSuccessOkClickListener(DialogActivity activity) {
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
