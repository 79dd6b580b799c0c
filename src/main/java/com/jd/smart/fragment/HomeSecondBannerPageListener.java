/*
 * Keeps the lower banner's radio-button indicator in step with its pager and pauses auto-scroll
 * while the user drags it.
 */
package com.jd.smart.fragment;

import android.widget.RadioButton;

import com.jd.smart.view.MyViewPager;

class HomeSecondBannerPageListener extends MyViewPager.PageChangeListener {
	final TabHomeFragment fragment;

	HomeSecondBannerPageListener(TabHomeFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * Assumes bottomPageIndicator has a RadioButton child at each page index; otherwise getChildAt
	 * returns null or the cast fails.
	 */
	@Override
	public void onPageSelected(int position) {
		((RadioButton) this.fragment.bottomPageIndicator.getChildAt(position)).setChecked(true);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// State 0 restarts auto-scroll with 5000, a longer interval argument than the top banner's
		// 3000. State 1 stops it, and state 2 does nothing.
		switch (state) {
		case 0:
			this.fragment.bottomPager.startAutoScroll(5000L);
			break;
		case 1:
			this.fragment.bottomPager.stopAutoScroll();
		case 2:
		}
	}
}
