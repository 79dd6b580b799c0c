package com.jd.smart.activity;

import android.view.View;

import com.jd.smart.JDBaseActivity;
import com.weltetia.cloud.jbox.domain.CacheInstance;
import com.weltetia.cloud.jbox.domain.JDFile;
import com.weltetia.cloud.jbox.http.taskmanager.TaskChangeListener;

/**
 * Transfer news for the folder page: the transfer icon shows while something transfers, and an
 * upload finished into the folder shown reloads it so the file appears.
 */
class UploadSuccessListener implements TaskChangeListener {
    final JBoxFileDetailActivity activity;

    UploadSuccessListener(JBoxFileDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTaskChanged() {
    }

    @Override
    public void onTransmissionStatus(final boolean isTransmission) {
        JDBaseActivity.postToUiHandler(new Runnable() {
            @Override
            public void run() {
                if (activity.rightTransIcon != null) {
                    activity.rightTransIcon.setVisibility(isTransmission ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    @Override
    public void onTaskUploadFinish(final JDFile file) {
        JDBaseActivity.postToUiHandler(new Runnable() {
            @Override
            public void run() {
                if (file == null || activity.isFinishing()) {
                    return;
                }
                CacheInstance.setNeedRefresh(file.getParentId());
                if (activity.currentDir != null && activity.currentDir.getFileId().equals(file.getParentId())) {
                    activity.refreshCurrentList();
                }
            }
        });
    }
}
