/*
 * Reacts to a pull-to-refresh on a BloodPressureItemFragment's scroll view. It reloads the newest
 * readings unless an upload is running, and always sends a command through the host activity.
 */
package com.jd.smart.fragment.health;

import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.jd.smart.activity.ble.BleBaseActivity;

class BloodPressureRefreshListener implements PullToRefreshBase.OnRefreshListener<ScrollView> {

    final BloodPressureItemFragment fragment;

    BloodPressureRefreshListener(BloodPressureItemFragment bloodpressureitemfragment) {
        fragment = bloodpressureitemfragment;
    }

    @Override
    public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
        // The host activity must be a BleBaseActivity, or the cast below throws
        // ClassCastException.
        if (!fragment.isUploading())
            fragment.reloadNewest();
        ((BleBaseActivity) fragment.activity).sendCommand();
    }
}
