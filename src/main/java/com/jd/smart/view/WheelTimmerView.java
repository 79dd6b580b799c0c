package com.jd.smart.view;

import android.content.Context;
import android.util.AttributeSet;

import com.jd.smart.adapter.BaseWheelAdapter;
import com.jd.smart.view.wheel.NumericWheelAdapter;
import com.jd.smart.view.wheel.WheelChangeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A WheelView of numbers (the birthday's year, month and day): it takes a NumericWheelAdapter and
 * tells its changing listeners each time the chosen item changes.
 */
public class WheelTimmerView extends WheelView {
	private final List<WheelChangeListener> changingListeners = new ArrayList<WheelChangeListener>();
	private int textSize = 18;

	public WheelTimmerView(Context context) {
		super(context);
	}

	public WheelTimmerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(final NumericWheelAdapter numbers) {
		BaseWheelAdapter items = new BaseWheelAdapter(getContext()) {
			@Override
			public int getItemsCount() {
				return numbers.getItemsCount();
			}

			@Override
			public CharSequence getItem(int index) {
				return numbers.getItem(index);
			}
		};
		items.setTextSize(textSize);
		setViewAdapter(items);
	}

	/** Text size of the items, in pixels. */
	public void setTextSize(float textSize) {
		this.textSize = Math.max(1, Math.round(textSize / getResources().getDisplayMetrics().scaledDensity));
		if (getViewAdapter() != null)
			getViewAdapter().setTextSize(this.textSize);
		invalidate();
	}

	public void addChangingListener(WheelChangeListener listener) {
		changingListeners.add(listener);
	}

	@Override
	public void setCurrentItem(int index, boolean animated) {
		int old = getCurrentItem();
		super.setCurrentItem(index, animated);
		if (old != getCurrentItem()) {
			for (WheelChangeListener listener : new ArrayList<WheelChangeListener>(changingListeners))
				listener.onWheelChanged(this, old, getCurrentItem());
		}
	}
}
