/*
 * Left-aligns the text view's text when layout shows it wrapping onto more than one line and
 * centres it otherwise, checking again on every global layout pass of the tree it is registered
 * with.
 */
package com.jd.smart.activity.timer;

import android.view.Gravity;
import android.view.ViewTreeObserver;
import android.widget.TextView;

class TextGravityListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final TimerPickerActivty picker;
	final TextView textView;

	TextGravityListener(TimerPickerActivty picker, TextView textView) {
		this.picker = picker;
		this.textView = textView;
	}

	@Override
	public void onGlobalLayout() {
		if (textView.getLineCount() > 1) {
			textView.setGravity(Gravity.LEFT);
		}
		else {
			textView.setGravity(Gravity.CENTER);
		}
	}
}
