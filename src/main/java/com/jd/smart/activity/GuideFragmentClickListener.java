/*
 * Casts the fragment's host to GuideActivity on click and opens the main screen, so the fragment
 * must be attached to a GuideActivity.
 */
package com.jd.smart.activity;

import android.view.View;

class GuideFragmentClickListener implements View.OnClickListener {
	final GuideActivity.GuideFragment fragment;

	GuideFragmentClickListener(GuideActivity.GuideFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		((GuideActivity) fragment.getActivity()).openMainScreen();
	}
	
}
