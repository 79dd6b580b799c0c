package com.jd.smart.fragment;

import android.view.View;

import com.jd.smart.activity.PromptDialog;

/** The user agreed to download a big file without Wi-Fi: the download dialog opens. */
class BigFileConfirmListener implements View.OnClickListener {
    final TabJBoxFragment fragment;
    final PromptDialog dialog;

    BigFileConfirmListener(TabJBoxFragment fragment, PromptDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        fragment.showDownloadDialog();
    }
}
