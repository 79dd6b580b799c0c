/*
 * Calls the picker's updateConfirmButton each time a scroll on an attached wheel finishes; the
 * start of a scroll is ignored, so the button only follows settled positions.
 */
package com.jd.smart.activity.timer;

import com.jd.smart.listener.WheelScrollListener;
import com.jd.smart.view.WheelView;

class MinuteWheelListener implements WheelScrollListener {
	final TimerPickerActivty picker;

	MinuteWheelListener(TimerPickerActivty picker) {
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
