package com.jd.smart.activity;

import android.view.View;

/**
 * An item of the main screen's bottom bar: shows its tab.
 */
class MainTabClickListener implements View.OnClickListener {
	final MainFragmentActivity activity;
	final int index;

	MainTabClickListener(MainFragmentActivity activity, int index) {
		this.activity = activity;
		this.index = index;
	}

	@Override
	public void onClick(View v) {
		activity.selectTab(index);
	}
}
