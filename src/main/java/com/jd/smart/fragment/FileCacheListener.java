package com.jd.smart.fragment;

import com.weltetia.cloud.jbox.domain.CacheListener;

/**
 * The file cache of the folder shown was refreshed from the server: the list is redrawn.
 */
class FileCacheListener implements CacheListener {
    final TabJBoxFragment fragment;

    FileCacheListener(TabJBoxFragment fragment) {
        this.fragment = fragment;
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
        if (fragment.fileListAdapter != null && fragment.currentDir != null
                && fragment.currentDir.getFileId().equals(key)) {
            fragment.fileListAdapter.notifyDataSetChanged();
        }
    }
}
