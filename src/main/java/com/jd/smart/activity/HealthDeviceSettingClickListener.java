/*
 * Asks the setting activity to show its delete dialog whenever the bound view is clicked; the
 * dialog itself is built by the activity.
 */
package com.jd.smart.activity;

import android.view.View;

class HealthDeviceSettingClickListener implements View.OnClickListener {
	final HealthDeviceSettingActivity activity;

	HealthDeviceSettingClickListener(HealthDeviceSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.showDeleteDialog();
	}
	
}
