/*
 * Receives the callbacks of a share request and records all three outcomes in the debug log under
 * one tag. Only a completed share is also shown to the user, as a long toast on the owning
 * dialog's context.
 */
package com.jd.smart.utils.bitmap;

import android.widget.Toast;

import com.jd.smart.log.JdLog;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

class ShareLogListener implements IUiListener {
    final ShareDialog shareDialog;

    ShareLogListener(ShareDialog shareDialog1) {
        shareDialog = shareDialog1;
    }

    @Override
    public void onCancel() {
        JdLog.logDebug("shareQQZonRUn", "onCancel: ");
    }

    @Override
    public void onError(UiError uiError) {
        JdLog.logDebug("shareQQZonRUn", "onError: " + uiError.errorMessage);
    }

    @Override
    public void onComplete(Object obj) {
        Toast.makeText(shareDialog.context, "分享成功", Toast.LENGTH_LONG).show();
        // The toast is shown first, and the completion payload is then logged as text.
        JdLog.logDebug("shareQQZonRUn", "onComplete: " + obj.toString());
    }
}
