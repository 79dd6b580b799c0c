package com.jd.smart.activity.msg_center;

import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.jd.smart.utils.NetworkUtils;

/**
 * Handles pull events for DeviceMsgListUI's list.
 */
class DeviceMsgRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {

    final DeviceMsgListUI activity;

    DeviceMsgRefreshListener(DeviceMsgListUI activity) {
        this.activity = activity;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

        // When offline it shows the offline bar and a toast and ends the pull. With no messages held
        // it ends the pull. Otherwise it loads more messages starting after the last message's id.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            activity.titleLayout.setVisibility(View.VISIBLE);
            Toast.makeText(activity, "网络已断开，请查看网络", Toast.LENGTH_SHORT).show();
            activity.listView.onRefreshComplete();
        } else if (activity.messages == null || activity.messages.size() <= 0) {
            activity.listView.onRefreshComplete();
        } else {
            String msgID = activity.messages.get(activity.messages.size() - 1).getMsg_id();
            activity.loadMessages(msgID, false);
        }
    }

}
