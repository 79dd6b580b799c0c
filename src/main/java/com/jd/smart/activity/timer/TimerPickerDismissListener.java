/*
 * Calls the picker's confirmSelection whenever the dialog it is attached to is dismissed, so every
 * way of closing the dialog confirms the selection.
 */
package com.jd.smart.activity.timer;

import android.content.DialogInterface;

class TimerPickerDismissListener implements DialogInterface.OnDismissListener {
	final TimerPickerActivty picker;

	TimerPickerDismissListener(TimerPickerActivty picker) {
		this.picker = picker;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		picker.confirmSelection();
	}
}
