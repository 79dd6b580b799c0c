/*
 * Handles the retry button of the address-failure dialog: it closes the dialog and requests the
 * video address again at the presenter's current resolution.
 */
package com.jd.smart.ctrler.video;

import android.view.View;

import com.jd.smart.activity.CommonDialog;

class RetryAddressListener implements View.OnClickListener {
    RetryAddressListener(VideoPlayerPresenter presenter, CommonDialog dialog) {
        this.presenter = presenter;
        this.dialog = dialog;
    }

    final VideoPlayerPresenter presenter;
    final CommonDialog dialog;

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        presenter.requestVideoAddress();
    }
}
