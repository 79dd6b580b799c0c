package com.jd.smart.view;

import android.content.Context;

/**
 * The ruler for the daily step goal: a RulerView whose listener hears the chosen index as a
 * sport slider change.
 */
public class RulerSportView extends RulerView {

	public interface OnSportSliderChangedListener {
		void onSliderChanged(int index);
	}

	private OnSportSliderChangedListener sportListener;

	public RulerSportView(Context context, int count, int current, int firstIndex, String[] labels) {
		super(context, count, current, firstIndex, labels);
	}

	public void setSliderSportChangedListener(OnSportSliderChangedListener listener) {
		sportListener = listener;
	}

	@Override
	void notifyIndex(int index) {
		super.notifyIndex(index);
		if (sportListener != null)
			sportListener.onSliderChanged(index);
	}
}
