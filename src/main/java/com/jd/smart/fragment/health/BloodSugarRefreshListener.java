/*
 * Reloads a BloodSugarItemFragment's newest readings when its scroll view is pulled to refresh,
 * and does nothing while the fragment reports an upload.
 */
package com.jd.smart.fragment.health;

import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class BloodSugarRefreshListener implements PullToRefreshBase.OnRefreshListener<ScrollView> {

    final BloodSugarItemFragment fragment;

    BloodSugarRefreshListener(BloodSugarItemFragment bloodsugaritemfragment) {
        fragment = bloodsugaritemfragment;
    }

    @Override
    public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
        if (!fragment.isUploading())
            fragment.reloadNewest();
    }
}
