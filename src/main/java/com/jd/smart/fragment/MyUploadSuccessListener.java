package com.jd.smart.fragment;

import android.view.View;

import com.jd.smart.JDBaseActivity;
import com.weltetia.cloud.jbox.domain.CacheInstance;
import com.weltetia.cloud.jbox.domain.JDFile;
import com.weltetia.cloud.jbox.http.taskmanager.TaskChangeListener;

/**
 * Transfer news for the drive tab: the transfer icon shows while something transfers, and a
 * finished upload into the folder shown reloads the list so the file appears.
 */
class MyUploadSuccessListener implements TaskChangeListener {
    final TabJBoxFragment fragment;

    MyUploadSuccessListener(TabJBoxFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTaskChanged() {
    }

    @Override
    public void onTransmissionStatus(final boolean isTransmission) {
        JDBaseActivity.postToUiHandler(new Runnable() {
            @Override
            public void run() {
                if (fragment.transIcon != null) {
                    fragment.transIcon.setVisibility(isTransmission ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    @Override
    public void onTaskUploadFinish(final JDFile file) {
        JDBaseActivity.postToUiHandler(new Runnable() {
            @Override
            public void run() {
                if (file == null || fragment.getActivity() == null) {
                    return;
                }
                CacheInstance.setNeedRefresh(file.getParentId());
                if (!TabJBoxFragment.isInSubFolder() && fragment.currentDir != null
                        && fragment.currentDir.getFileId().equals(file.getParentId())) {
                    fragment.loadRootFileList();
                }
            }
        });
    }
}
