package com.jd.smart.view;

import android.content.Context;

/**
 * The ruler for the daily step goal: a RulerView over the step counts in labels; it starts at
 * the label of the given count and its listener hears the step count chosen.
 */
public class RulerSportView extends RulerView {

	public interface OnSportSliderChangedListener {
		void onSliderChanged(int steps);
	}

	private final String[] steps;
	private OnSportSliderChangedListener sportListener;

	public RulerSportView(Context context, int count, int current, int firstIndex, String[] labels) {
		super(context, count, indexOf(labels, current), firstIndex, labels);
		this.steps = labels;
	}

	private static int indexOf(String[] labels, int steps) {
		for (int i = 0; i < labels.length; i++) {
			if (labels[i].equals(String.valueOf(steps)))
				return i;
		}
		return 0;
	}

	public void setSliderSportChangedListener(OnSportSliderChangedListener listener) {
		sportListener = listener;
	}

	@Override
	void notifyIndex(int index) {
		super.notifyIndex(index);
		if (sportListener != null)
			sportListener.onSliderChanged(Integer.parseInt(steps[index]));
	}
}
