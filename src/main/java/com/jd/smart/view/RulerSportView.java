package com.jd.smart.view;

import android.content.Context;

import java.util.Arrays;

/**
 * The ruler for the daily step goal: a RulerView over the step counts in labels; it starts at
 * the label of the given count and its listener hears the step count chosen.
 */
public class RulerSportView extends RulerView {

	public interface OnSportSliderChangedListener {
		void onSliderChanged(int steps);
	}

	private OnSportSliderChangedListener sportListener;

	public RulerSportView(Context context, int count, int current, int firstIndex, String[] labels) {
		super(context, count, Math.max(0, Arrays.asList(labels).indexOf(String.valueOf(current))), firstIndex, labels);
	}

	public void setSliderSportChangedListener(OnSportSliderChangedListener listener) {
		sportListener = listener;
	}

	@Override
	void notifyIndex(int index) {
		super.notifyIndex(index);
		if (sportListener != null)
			sportListener.onSliderChanged(Integer.parseInt(labels[index]));
	}
}
