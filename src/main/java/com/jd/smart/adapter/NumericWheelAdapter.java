/*
 * Exposes the consecutive integers from minValue to maxValue as wheel items, each rendered as text
 * with an optional String.format pattern.
 */
package com.jd.smart.adapter;

import android.content.Context;

public class NumericWheelAdapter extends BaseWheelAdapter {

	// Values
	private int minValue;
	private int maxValue;
	private String format;

	public NumericWheelAdapter(Context context) {
		this(context, 0, 9);
	}

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		this(context, minValue, maxValue, null);
	}

	public NumericWheelAdapter(Context context, int minValue, int maxValue,
			String format) {
		super(context);
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	@Override
	public int getItemsCount() {
		// Both ends are inclusive, so the default range 0 to 9 gives 10 items.
		return maxValue - minValue + 1;
	}

	@Override
	public CharSequence getItem(int index) {
		// Index 3 with minValue 5 yields 8, or 08 with format %02d; any index outside the range
		// returns null.
		if (index >= 0 && index < getItemsCount()) {
			int value = minValue + index;
			return format != null ? String.format(format, value) : Integer
					.toString(value);
		}
		return null;
	}
}
