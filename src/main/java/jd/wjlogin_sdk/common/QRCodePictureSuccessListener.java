package jd.wjlogin_sdk.common;

import jd.wjlogin_sdk.common.listener.OnReqQRCodePictureCallback;
import jd.wjlogin_sdk.util.ajax.OnSuccessListener;

/**
 * Success listener for the QR code picture request. It frees the lock, then passes the reply and
 * random_key to reqQRCodePictureSuccess.
 */
class QRCodePictureSuccessListener implements OnSuccessListener {
    final WJLoginHelper helper;
    private final String random_key;
    private final OnReqQRCodePictureCallback callback;

    QRCodePictureSuccessListener(WJLoginHelper helper, String random_key, OnReqQRCodePictureCallback callback) {
        this.helper = helper;
        this.random_key = random_key;
        this.callback = callback;
    }

    public void onSuccess(String result) {
        this.helper.bLocked = false;
        this.helper.reqQRCodePictureSuccess(result, this.random_key, this.callback);
    }
}
