/*
 * Opens the image share dialog for a just-saved snapshot when the user agrees to share. It passes
 * the saved file's absolute path as the target and the save task's in-memory bitmap as the image.
 */
package com.jd.smart.ctrler.video;

import android.view.View;

import com.jd.smart.activity.CommonDialog;
import com.jd.smart.utils.bitmap.ShareDialog;

import java.io.File;

class ShareSnapshotListener implements View.OnClickListener {
    ShareSnapshotListener(SnapshotSaveTask task, CommonDialog dialog, File file) {
        this.task = task;
        this.dialog = dialog;
        this.file = file;
    }

    final SnapshotSaveTask task;
    final CommonDialog dialog;
    final File file;

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        ShareDialog shareDialog = new ShareDialog(task.presenter.activity, 20);
        shareDialog.setUseImageShare(true);
        shareDialog.setTargetUrl(file.getAbsolutePath());
        shareDialog.setShareBitmap(task.bitmap);
        shareDialog.show();
    }
}
