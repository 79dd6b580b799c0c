/*
 * Requests the next page on load-more only while the activity's loading flag is true. It clears
 * the flag first, so repeated triggers send a single request.
 */
package com.jd.smart.activity.health_program;

import com.jd.smart.view.LoadMoreListView;

class ListLoadMoreListener implements LoadMoreListView.OnLoadMoreListener {

	final HealthProgramActivity activity;

	ListLoadMoreListener(HealthProgramActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLoadMore() {
		if (activity.loading){
			activity.loading = false;
			activity.loadArticles(activity.type);
		}
	}
}
