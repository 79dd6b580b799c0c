/*
 * Turns pull gestures into paged loads of the activity's message list. A pull down clears the
 * loaded models and requests the first page. A pull up requests the page after the last loaded
 * message id, or just ends the refresh animation when nothing is loaded.
 */
package com.jd.smart.activity.device_connect;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class ConnectionPromptRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
    final ConnectionPromptActivity activity;

    ConnectionPromptRefreshListener(ConnectionPromptActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        if (activity.models != null) {
            // Clearing keeps the list non-null, so the response handler appends the new page to it
            // and does not mark the first message read.
            activity.models.clear();
        }
        activity.loadIftttMessage(null);
    }

    @Override
    public void onPullUpToRefresh(
            PullToRefreshBase<ListView> refreshView) {
        if (activity.models != null && activity.models.size() > 0) {
            activity.loadIftttMessage(activity.models.get(activity.models.size() - 1).getMsg_id());
        } else {
            activity.listView.onRefreshComplete();
        }
    }
}
