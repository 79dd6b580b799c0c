/*
 * Pull-to-refresh listener for the system message list: pulling down does nothing, and pulling up
 * calls SysMsgListUI.loadMessages with the last shown message's id and refresh false.
 */
package com.jd.smart.activity.msg_center;

import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.jd.smart.utils.NetworkUtils;

class SysMsgPullListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
    final SysMsgListUI activity;

    SysMsgPullListener(SysMsgListUI sysMsgListUI) {
        this.activity = sysMsgListUI;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
        if (NetworkUtils.isNetworkAvailable(this.activity)) {
            // With nothing loaded there is no id to page from, so the spinner is just stopped.
            if (this.activity.messages == null || this.activity.messages.size() <= 0) {
                this.activity.listView.onRefreshComplete();
            } else {
                this.activity.loadMessages(this.activity.messages.get(this.activity.messages.size() - 1).getMsg_id(), false);
            }
        } else {
            // Offline: the title layout is shown, a disconnected toast appears, and the refresh is
            // ended so the list doesn't stay loading.
            this.activity.titleLayout.setVisibility(View.VISIBLE);
            Toast.makeText(this.activity, "网络已断开，请查看网络", Toast.LENGTH_SHORT).show();
            this.activity.listView.onRefreshComplete();
        }
    }
}
