/*
 * Wraps a String array as a wheel adapter; after the base styling, each item's TextView is centred
 * and padded 10 pixels above and below and 20 pixels on the right.
 */
package com.jd.smart.activity.timer;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.jd.smart.adapter.AbstractWheelAdapter;

class RepeatPickerAdapter extends AbstractWheelAdapter<String> {
	final TimerPickerActivty picker;

	RepeatPickerAdapter(TimerPickerActivty picker, Context context, String[] items) {
		super(context, items);
		this.picker = picker;
	}
	
	@Override
	protected void configureTextView(TextView textView) {
		super.configureTextView(textView);
		textView.setGravity(Gravity.CENTER);
		textView.setPadding(0, 10, 20, 10);
	}
}
