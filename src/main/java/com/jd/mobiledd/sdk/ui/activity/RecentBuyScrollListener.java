/*
 * Fetches the next page when the base EndlessScrollListener calls onLoadMore. It appends the
 * loading row, advances the shared page index and requests that page.
 */
package com.jd.mobiledd.sdk.ui.activity;

import android.support.v7.widget.LinearLayoutManager;

import com.jd.mobiledd.sdk.listener.EndlessScrollListener;
import com.jd.mobiledd.sdk.utils.Logger2;

class RecentBuyScrollListener extends EndlessScrollListener {

    final ActivityRecentBuy activity;

    RecentBuyScrollListener(ActivityRecentBuy activity, LinearLayoutManager layoutManager) {
        super(layoutManager);
        this.activity = activity;
    }

    @Override
    public void onLoadMore(int current_page) {
        Logger2.debug(TAG, "------ onLoadMore() ------>");
        activity.addLoadMoreProgressBar();

        // The page is advanced before the request because onLoadMoreData sends whatever mPageIndex
        // holds. For example, after page 1 this makes the request for page 2.
        activity.mPageIndex++;

        activity.onLoadMoreData(activity.mPageIndex);
        Logger2.debug(TAG, "<------ onLoadMore() ------");
    }
}
