/*
 * Dismisses the snapshot-saved dialog when the user declines to share; the click does not use the
 * held save task.
 */
package com.jd.smart.ctrler.video;

import android.view.View;

import com.jd.smart.activity.CommonDialog;

class CancelShareListener implements View.OnClickListener {
    CancelShareListener(SnapshotSaveTask task, CommonDialog dialog) {
        this.task = task;
        this.dialog = dialog;
    }

    final SnapshotSaveTask task;
    final CommonDialog dialog;

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
