/*
 * Turns the refresh indicator off as soon as the user pulls to refresh; this listener makes no
 * data request of its own.
 */
package com.jd.smart.activity;

import android.support.v4.widget.SwipeRefreshLayout;

class TimelineRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
	final HealthTimelineActivity activity;

	TimelineRefreshListener(HealthTimelineActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRefresh() {
		activity.refreshLayout.setRefreshing(false);
	}
	
}
