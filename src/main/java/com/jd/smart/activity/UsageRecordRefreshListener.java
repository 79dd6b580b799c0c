/*
 * Pull-to-refresh listener for the usage record list that acts only on pull-up. With no network,
 * it shows the empty layout and a fixed toast. With records present, it asks the activity for the
 * next page, keyed by the time of the last record.
 */
package com.jd.smart.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.jd.smart.utils.NetworkUtils;

class UsageRecordRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
    final UsageRecordUI activity;

    UsageRecordRefreshListener(UsageRecordUI activity) {
        this.activity = activity;
    }

    @Override // com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
    }

    @Override // com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        if (!NetworkUtils.isNetworkAvailable(this.activity)) {
            this.activity.emptyLayout.setVisibility(View.VISIBLE);
            Toast.makeText(this.activity, "\u7f51\u7edc\u5df2\u65ad\u5f00\uff0c\u8bf7\u67e5\u770b\u7f51\u7edc", Toast.LENGTH_SHORT).show();
            // Ends the pull, so a pull made once the network is back loads the records.
            this.activity.listView.onRefreshComplete();
        } else if (this.activity.records != null && this.activity.records.size() > 0) {
            // Load the records that come after the last one shown
            this.activity.loadRecords(this.activity.records.get(this.activity.records.size() - 1).getTime());
        } else {
            // With no records there is no time to page from, so the pull is closed at once instead
            // of waiting for a request.
            this.activity.listView.onRefreshComplete();
        }
    }
}
