package com.jd.smart.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The wheel of daily step goals on the sport goal page; it is a WheelView.
 */
public class SportWheelView extends WheelView {
	public SportWheelView(Context context) {
		super(context);
	}

	public SportWheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
