/*
 * Wraps a String array as a wheel adapter and restyles each item's TextView after the base setup,
 * so every label is centred with 10 pixels above and below and 20 on the right.
 */
package com.jd.smart.activity.timer;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.jd.smart.adapter.AbstractWheelAdapter;

class HourPickerAdapter extends AbstractWheelAdapter<String> {
	final TimerPickerActivty picker;

	HourPickerAdapter(TimerPickerActivty picker, Context context, String[] items) {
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
