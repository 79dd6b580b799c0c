/*
 * Reports share outcomes from IUiListener callbacks as long toasts on the dialog's context: the
 * UiError message on failure and a fixed success text on completion; cancellation shows nothing.
 */
package com.jd.smart.utils.bitmap;

import android.widget.Toast;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

class ShareToastListener implements IUiListener {
    /**
     * The dialog is read only for its context, which every toast here uses.
     */
    final ShareDialog shareDialog;

    ShareToastListener(ShareDialog shareDialog1) {
        shareDialog = shareDialog1;
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onError(UiError uiError) {
        Toast.makeText(shareDialog.context, uiError.errorMessage, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onComplete(Object obj) {
        Toast.makeText(shareDialog.context, "分享成功", Toast.LENGTH_LONG).show();
    }
}
