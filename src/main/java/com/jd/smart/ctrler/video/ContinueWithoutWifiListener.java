/*
 * Handles the confirm button of the mobile-data warning: it closes the dialog, then starts the
 * device-details request that leads on to playback.
 */
package com.jd.smart.ctrler.video;

import android.view.View;

import com.jd.smart.activity.CommonDialog;

class ContinueWithoutWifiListener implements View.OnClickListener {
    ContinueWithoutWifiListener(VideoPlayerPresenter presenter, CommonDialog dialog) {
        this.presenter = presenter;
        this.dialog = dialog;
    }

    final VideoPlayerPresenter presenter;
    final CommonDialog dialog;

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        presenter.getDeviceDetails();
    }
}
