package com.jd.smart.activity.adddevice.fragment;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.jd.smart.activity.adddevice.BindHistoryActivity;

/**
 * Forwards a pull-to-refresh to the host activity, passing the fragment's pull-to-refresh list.
 * The cast requires the host to be a BindHistoryActivity.
 */
class BindHistoryRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {

    final BindHistoryFragment fragment;

    BindHistoryRefreshListener(BindHistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        ((BindHistoryActivity) fragment.getActivity()).refreshBindHistory(fragment.refreshListView);
    }
}
