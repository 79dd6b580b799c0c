/*
 * Reports the result of a share request through IUiListener callbacks as long toasts on the owning
 * dialog's context: the UiError message on failure and a fixed success text on completion; cancel
 * does nothing.
 */
package com.jd.smart.utils.bitmap;

import android.widget.Toast;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

class ShareFeedbackListener implements IUiListener {
    final ShareDialog shareDialog;

    ShareFeedbackListener(ShareDialog shareDialog1) {
        shareDialog = shareDialog1;
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onError(UiError uiError) {
        // The error text shown is the message carried by the UiError object.
        Toast.makeText(shareDialog.context, uiError.errorMessage, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onComplete(Object obj) {
        Toast.makeText(shareDialog.context, "分享成功", Toast.LENGTH_LONG).show();
    }
}
