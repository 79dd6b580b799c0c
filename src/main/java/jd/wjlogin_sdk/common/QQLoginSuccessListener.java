package jd.wjlogin_sdk.common;

import jd.wjlogin_sdk.common.listener.TencentLoginCallback;
import jd.wjlogin_sdk.util.ajax.OnSuccessListener;

/**
 * Success listener for the QQ login request. It frees the lock, then hands the reply and
 * random_key to QQLoginSuccess.
 */
class QQLoginSuccessListener implements OnSuccessListener {
    final WJLoginHelper helper;
    private final String random_key;
    private final TencentLoginCallback callback;

    QQLoginSuccessListener(WJLoginHelper helper, String random_key, TencentLoginCallback callback) {
        this.helper = helper;
        this.random_key = random_key;
        this.callback = callback;
    }

    public void onSuccess(String result) {
        this.helper.bLocked = false;
        this.helper.QQLoginSuccess(result, this.random_key, this.callback);
    }
}
