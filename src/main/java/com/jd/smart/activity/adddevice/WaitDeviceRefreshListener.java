/*
 * Pull-to-refresh listener that forwards each refresh gesture on the ListView to the activity's
 * refreshDevices method.
 */
package com.jd.smart.activity.adddevice;

import android.widget.ListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

class WaitDeviceRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {

    final WaitAddDeviceActivity activity;

    WaitDeviceRefreshListener(WaitAddDeviceActivity waitAddDeviceActivity) {
        activity = waitAddDeviceActivity;
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        activity.refreshDevices();
    }
}
