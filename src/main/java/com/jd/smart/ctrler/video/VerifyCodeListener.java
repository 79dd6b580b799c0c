/*
 * Sends the code typed into the verification dialog as an "update_encrypt" control command for the
 * presenter's feed.
 */
package com.jd.smart.ctrler.video;

import com.weltetia.cloud.jbox.utils.DialogUtils;

class VerifyCodeListener implements DialogUtils.OnEditBackListener {
    VerifyCodeListener(VideoPlayerPresenter presenter) {
        this.presenter = presenter;
    }

    final VideoPlayerPresenter presenter;

    @Override
    public void onEditBack(String value) {
        presenter.controlDevice(presenter.feedId, "update_encrypt", value);
    }
}
