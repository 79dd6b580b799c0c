package com.jd.smart.activity;

import com.weltetia.cloud.jbox.domain.CacheListener;

/** The cache of the folder shown was refreshed: the list is redrawn. */
class CacheEventListener implements CacheListener {
    final JBoxFileDetailActivity activity;

    CacheEventListener(JBoxFileDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onProgress() {
    }

    @Override
    public void onError(int code, String errorInfo) {
    }

    @Override
    public void onEnd(Long key) {
        if (activity.fileAdapter != null && activity.currentDir != null
                && activity.currentDir.getFileId().equals(key)) {
            activity.fileAdapter.notifyDataSetChanged();
        }
    }
}
