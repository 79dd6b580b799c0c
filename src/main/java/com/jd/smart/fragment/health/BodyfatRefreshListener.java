/*
 * Pull-to-refresh on the bodyfat screen reloads the newest records unless the fragment reports an
 * upload in progress.
 */
package com.jd.smart.fragment.health;

import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class BodyfatRefreshListener implements PullToRefreshBase.OnRefreshListener<ScrollView> {
    final BodyfatItemFragment fragment;

    BodyfatRefreshListener(BodyfatItemFragment fragment) {
        this.fragment = fragment;
    }

    @Override // com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener
    public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
        if (!this.fragment.isUploading()) {
            this.fragment.reloadNewest();
        }
    }
}
