/*
 * Confirms the retry dialog by finishing the activity, calling its reload, then closing the
 * dialog; owner.owner reaches the activity through the handler's cache.
 */
package com.jd.smart.ctrler.modeldetail;

import android.view.View;

import com.jd.smart.activity.PromptDialog;

class RetryClickListener implements View.OnClickListener {
    final ProductInfoHandler owner;
    final PromptDialog dialog;

    RetryClickListener(ProductInfoHandler handler, PromptDialog dialog) {
        this.owner = handler;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View arg0) {
        owner.owner.activity.finish();
        owner.owner.activity.reload();
        dialog.dismiss();
    }
}
