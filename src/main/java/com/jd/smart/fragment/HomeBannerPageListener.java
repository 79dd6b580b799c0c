/*
 * Keeps the top banner's radio-button indicator in step with the pager and pauses auto-scroll
 * while the user drags it.
 */
package com.jd.smart.fragment;

import android.widget.RadioButton;

import com.jd.smart.view.MyViewPager;

class HomeBannerPageListener extends MyViewPager.PageChangeListener {
	final TabHomeFragment fragment;

	HomeBannerPageListener(TabHomeFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * Assumes the indicator has a RadioButton child at each page index; otherwise getChildAt
	 * returns null or the cast fails.
	 */
	@Override
	public void onPageSelected(int position) {
		((RadioButton) this.fragment.topPageIndicator.getChildAt(position)).setChecked(true);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// State 0 restarts auto-scroll with 3000 and state 1 stops it. State 2 does nothing.
		switch (state) {
		case 0:
			this.fragment.topPager.startAutoScroll(3000L);
			break;
		case 1:
			this.fragment.topPager.stopAutoScroll();
		case 2:
		}
	}
}
