package com.jd.smart.activity;

import android.app.Dialog;
import android.view.View;

/** Cancel in the folder page's new folder dialog. */
class NewFolderCancelListener implements View.OnClickListener {
    final JBoxFileDetailActivity activity;
    final Dialog dialog;

    NewFolderCancelListener(JBoxFileDetailActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
