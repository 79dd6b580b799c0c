/*
 * Closes the given prompt dialog on click and does nothing else, so the device stays bound and the
 * activity is not called.
 */
package com.jd.smart.activity;

import android.view.View;

class DismissClickListener2 implements View.OnClickListener {
	final PromptDialog dialog;
	final HealthDeviceSettingActivity activity;

	DismissClickListener2(HealthDeviceSettingActivity activity,
			PromptDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		this.dialog.dismiss();
	}
	
}
