package com.jd.smart.fragment;

import android.app.Dialog;
import android.view.View;

/** Cancel in the new folder dialog. */
class NewFolderCancelListener implements View.OnClickListener {
    final TabJBoxFragment fragment;
    final Dialog dialog;

    NewFolderCancelListener(TabJBoxFragment fragment, Dialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
