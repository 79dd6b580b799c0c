/*
 * Wraps a String array as a wheel adapter, restyling each item's TextView after the base setup:
 * centred text, 10 pixels above and below, and a wider 50-pixel right inset.
 */
package com.jd.smart.activity.timer;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.jd.smart.adapter.AbstractWheelAdapter;

class MinutePickerAdapter extends AbstractWheelAdapter<String> {
	final TimerPickerActivty picker;

	MinutePickerAdapter(TimerPickerActivty picker, Context context, String[] items) {
		super(context, items);
		this.picker = picker;
	}
	
	@Override
	protected void configureTextView(TextView textView) {
		super.configureTextView(textView);
		textView.setGravity(Gravity.CENTER);
		textView.setPadding(0, 10, 50, 10);
	}
}
