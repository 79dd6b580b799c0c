package com.jd.smart.activity;

import android.view.View;

/** Cancel in the folder page's open-file download dialog. */
class DownloadCancelListener implements View.OnClickListener {
    final JBoxFileDetailActivity activity;

    DownloadCancelListener(JBoxFileDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.downloadDialog != null) {
            activity.downloadDialog.dismiss();
        }
    }
}
