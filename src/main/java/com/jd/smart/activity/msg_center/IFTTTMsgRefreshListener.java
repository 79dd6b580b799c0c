/*
 * Handles paging for the IFTTT message list. Pulling down does nothing. Pulling up requests the
 * page after the id of the last message shown.
 */
package com.jd.smart.activity.msg_center;

import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.jd.smart.utils.NetworkUtils;

class IFTTTMsgRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
    final IFTTTMsgListUI activity;

    IFTTTMsgRefreshListener(IFTTTMsgListUI activity) {
        this.activity = activity;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // When offline, the empty-state title is shown, a toast reports the lost network, and the
        // spinner stops without any request being sent.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            activity.titleLayout.setVisibility(View.VISIBLE);
            Toast.makeText(activity, "网络已断开，请查看网络", Toast.LENGTH_SHORT).show();
            activity.listView.onRefreshComplete();
        } else {
            if (activity.messages != null && activity.messages.size() > 0) {
                // Passing false means an empty next page shows the all-loaded toast in
                // IFTTTMsgListHandler.
                activity.loadMessages(activity.messages.get(
                        activity.messages.size() - 1).getMsg_id(), false);
            } else {
                activity.listView.onRefreshComplete();
            }
        }

    }
}
