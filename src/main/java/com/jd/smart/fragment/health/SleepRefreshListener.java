/*
 * Pull-to-refresh on the sleep screen reloads the newest data unless an upload is running, and
 * sends a device command in either case.
 */
package com.jd.smart.fragment.health;

import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.jd.smart.activity.ble.BleBaseActivity;

class SleepRefreshListener implements PullToRefreshBase.OnRefreshListener<ScrollView> {
    final SleepItemFragment fragment;

    SleepRefreshListener(SleepItemFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The fragment's activity must be a BleBaseActivity, or the cast throws ClassCastException.
     */
    @Override // com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener
    public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
        if (!this.fragment.isUploading()) {
            this.fragment.reloadNewest();
        }
        ((BleBaseActivity) this.fragment.activity).sendCommand();
    }
}
