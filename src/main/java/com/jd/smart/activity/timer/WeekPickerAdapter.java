/*
 * Wraps a String array as a wheel adapter; after the base styling, each item's TextView is centred
 * with 10 pixels above and below and a 50-pixel right inset.
 */
package com.jd.smart.activity.timer;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.jd.smart.adapter.AbstractWheelAdapter;

class WeekPickerAdapter extends AbstractWheelAdapter<String> {
	final TimerPickerActivty picker;

	WeekPickerAdapter(TimerPickerActivty picker, Context context, String[] items) {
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
