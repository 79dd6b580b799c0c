/*
 * Toggles the setting activity's shared deleteConfirmed flag on each click and swaps the checkbox
 * background to match. ConfirmClickListener reads the same flag when it sends the unbind request.
 */
package com.jd.smart.activity;

import android.view.View;

import com.jd.smart.R;

class CheckboxClickListener implements View.OnClickListener {
	final HealthDeviceSettingActivity activity;

	CheckboxClickListener(HealthDeviceSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The checkbox is looked up inside the clicked view, so this listener must be set on a
		// view that contains R.id.checkbox.
		View checkbox = v.findViewById(R.id.checkbox);
		if (!activity.deleteConfirmed) {
			activity.deleteConfirmed = true;
			checkbox.setBackgroundResource(R.drawable.r_g);
		} else {
			activity.deleteConfirmed = false;
			checkbox.setBackgroundResource(R.drawable.xuan0);
		}
	}
	
}
