package com.jd.smart.fragment;

import android.view.View;

import com.weltetia.cloud.jbox.adapter.JDFilePageAdapter;

/**
 * End of a page load of the drive list: an empty root shows the "no file" view, otherwise the
 * list (or grid) stays.
 */
class FileAdapterStateListener implements JDFilePageAdapter.AdapterStateListener {
    final TabJBoxFragment fragment;

    FileAdapterStateListener(TabJBoxFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onError() {
        fragment.noFileView.setVisibility(View.GONE);
    }

    @Override
    public void onSuccess() {
        boolean empty = fragment.fileListAdapter == null || fragment.fileListAdapter.getRealCount() == 0;
        fragment.noFileView.setVisibility(empty ? View.VISIBLE : View.GONE);
    }
}
