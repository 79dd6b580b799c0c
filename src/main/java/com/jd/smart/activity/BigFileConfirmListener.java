package com.jd.smart.activity;

import android.view.View;

/** The user agreed to download a big file without Wi-Fi: the download dialog opens. */
class BigFileConfirmListener implements View.OnClickListener {
    final JBoxFileDetailActivity activity;
    final PromptDialog dialog;

    BigFileConfirmListener(JBoxFileDetailActivity activity, PromptDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        activity.downloadAndOpenFile();
    }
}
