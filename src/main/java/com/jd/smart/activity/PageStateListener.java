package com.jd.smart.activity;

import android.view.View;

import com.weltetia.cloud.jbox.adapter.FilePageAdapter;

/** End of a page load of the folder: an empty folder shows the "no file" view. */
class PageStateListener implements FilePageAdapter.AdapterStateListener {
    final JBoxFileDetailActivity activity;

    PageStateListener(JBoxFileDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        boolean empty = activity.fileAdapter == null || activity.fileAdapter.getRealCount() == 0;
        activity.noFileLayout.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onError() {
        activity.noFileLayout.setVisibility(View.GONE);
    }
}
