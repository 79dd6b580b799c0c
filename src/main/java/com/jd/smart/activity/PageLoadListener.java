package com.jd.smart.activity;

import android.view.View;

import com.weltetia.cloud.jbox.adapter.FilePageAdapter;

/** End of a page load of a filtered list: an empty result shows the "no file" view. */
class PageLoadListener implements FilePageAdapter.AdapterStateListener {
    final JBoxFileDetailActivity activity;

    PageLoadListener(JBoxFileDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        boolean empty = activity.fileAdapter == null || activity.fileAdapter.getRealCount() == 0;
        activity.noFileLayout.setVisibility(empty ? View.VISIBLE : View.GONE);
        if (activity.loadingView != null) {
            activity.loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onError() {
        if (activity.loadingView != null) {
            activity.loadingView.setVisibility(View.GONE);
        }
    }
}
