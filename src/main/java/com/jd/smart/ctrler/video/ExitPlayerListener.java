/*
 * Handles the back button of the mobile-data warning: it dismisses the dialog and finishes the
 * player activity before any request is made.
 */
package com.jd.smart.ctrler.video;

import android.view.View;

import com.jd.smart.activity.CommonDialog;

class ExitPlayerListener implements View.OnClickListener {
    ExitPlayerListener(VideoPlayerPresenter presenter, CommonDialog dialog) {
        this.presenter = presenter;
        this.dialog = dialog;
    }

    final VideoPlayerPresenter presenter;
    final CommonDialog dialog;

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        presenter.activity.finish();
    }
}
