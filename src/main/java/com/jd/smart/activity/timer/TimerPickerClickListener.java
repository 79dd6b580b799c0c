/*
 * Click listener whose only action, whatever view was clicked, is to ask the picker to dismiss its
 * prompt dialog.
 */
package com.jd.smart.activity.timer;

import android.view.View;

class TimerPickerClickListener implements View.OnClickListener {
	final TimerPickerActivty picker;

	TimerPickerClickListener(TimerPickerActivty picker) {
		this.picker = picker;
	}

	@Override
	public void onClick(View v) {
		picker.dismissPromptDialog();
	}
}
