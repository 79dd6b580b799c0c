/*
 * Handles paging for the prompt list. Pulling down clears the current messages and reloads from
 * the start with an empty id. Pulling up requests the page after the id of the last message shown.
 */
package com.jd.smart.activity.msg_center;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class DevicePromptRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
    final DevicePromptActivity activity;

    DevicePromptRefreshListener(DevicePromptActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

        if (activity.messages != null) {
            // The list is cleared in place, so the next response appends into it instead of
            // replacing it.
            activity.messages.clear();
            activity.adapter.notifyDataSetChanged();
        }
        activity.loadMessages("");
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        if (activity.messages != null && activity.messages.size() > 0) {
            activity.loadMessages(activity.messages.get(
                    activity.messages.size() - 1).getMsg_id());
        } else {
            // With no messages there is no last id to page from, so only the spinner is stopped.
            activity.listView.onRefreshComplete();
        }
    }
}
