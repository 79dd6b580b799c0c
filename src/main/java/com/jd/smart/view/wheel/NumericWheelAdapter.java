package com.jd.smart.view.wheel;

/**
 * The numbers from minValue to maxValue as items of a WheelTimmerView (years, months, days).
 */
public class NumericWheelAdapter {
	private final int minValue;
	private final int maxValue;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	public String getItem(int index) {
		if (index < 0 || index >= getItemsCount())
			return null;
		return Integer.toString(minValue + index);
	}
}
