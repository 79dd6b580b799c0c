package com.jd.smart.activity.adddevice;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

class WaitDeviceRefreshListener implements PullToRefreshBase.c<SwipeMenuListView> {

    final WaitAddDeviceActivity activity;

    WaitDeviceRefreshListener(WaitAddDeviceActivity waitAddDeviceActivity) {
        activity = waitAddDeviceActivity;
    }

    @Override
    public void a(PullToRefreshBase<SwipeMenuListView> refreshView) {
        activity.refreshDevices();
    }
}
