/*
 * On pull-to-refresh, reloads the newest treadmill data unless the fragment reports an upload in
 * progress. In every case it asks the hosting activity, which is cast to BleBaseActivity, to send
 * its command.
 */
package com.jd.smart.fragment.health;

import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.jd.smart.activity.ble.BleBaseActivity;

class TreadmillItemRefreshListener implements PullToRefreshBase.OnRefreshListener<ScrollView> {
    final TreadmillItemFragment fragment;

    TreadmillItemRefreshListener(TreadmillItemFragment f) {
        this.fragment = f;
    }

    @Override
    public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
        if (!fragment.isUploading()) {
            fragment.reloadNewest();
        }
        ((BleBaseActivity) fragment.activity).sendCommand();
    }
}
