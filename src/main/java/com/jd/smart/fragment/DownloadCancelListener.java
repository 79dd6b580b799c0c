package com.jd.smart.fragment;

import android.view.View;

/** Cancel in the open-file download dialog. */
class DownloadCancelListener implements View.OnClickListener {
    final TabJBoxFragment fragment;

    DownloadCancelListener(TabJBoxFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.downloadDialog != null) {
            fragment.downloadDialog.dismiss();
        }
    }
}
