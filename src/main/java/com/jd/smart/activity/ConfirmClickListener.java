/*
 * Dismisses the delete prompt, then asks the setting activity to unbind its feed, passing "1" when
 * the checkbox flag is set and "0" otherwise.
 */
package com.jd.smart.activity;

import android.view.View;

class ConfirmClickListener implements View.OnClickListener {
	final PromptDialog dialog;
	final HealthDeviceSettingActivity activity;

	ConfirmClickListener(HealthDeviceSettingActivity activity,
			PromptDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		this.dialog.dismiss();
		activity.unbindDevice(activity.feedId, activity.deleteConfirmed ? "1"
				: "0");
	}
	
}
