package com.jd.smart.view.wheel;

import com.jd.smart.view.WheelTimmerView;

/**
 * Hears a WheelTimmerView move from one item to another.
 */
public interface WheelChangeListener {
	void onWheelChanged(WheelTimmerView wheel, int oldValue, int newValue);
}
