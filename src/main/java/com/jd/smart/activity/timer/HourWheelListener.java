/*
 * Forwards the end of any scroll on the wheels it is attached to to the picker's
 * updateConfirmButton; scroll starts do nothing, so only settled wheels trigger an update.
 */
package com.jd.smart.activity.timer;

import com.jd.smart.listener.WheelScrollListener;
import com.jd.smart.view.WheelView;

class HourWheelListener implements WheelScrollListener {
	final TimerPickerActivty picker;

	HourWheelListener(TimerPickerActivty picker) {
		this.picker = picker;
	}

	@Override
	public void onScrollStarted(WheelView wheel) {
	}

	@Override
	public void onScrollFinished(WheelView wheel) {
		picker.updateConfirmButton();
	}
}
