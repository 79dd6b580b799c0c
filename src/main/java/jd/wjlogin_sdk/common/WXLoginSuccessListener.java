package jd.wjlogin_sdk.common;

import jd.wjlogin_sdk.common.listener.WXLoginCallback;
import jd.wjlogin_sdk.util.ajax.OnSuccessListener;

/**
 * Success listener for the WX login request. It forwards the reply and random_key to
 * WXLoginSuccess after freeing the lock.
 */
class WXLoginSuccessListener implements OnSuccessListener {
    final WJLoginHelper helper;
    private final String random_key;
    private final WXLoginCallback callback;

    WXLoginSuccessListener(WJLoginHelper helper, String random_key, WXLoginCallback callback) {
        this.helper = helper;
        this.random_key = random_key;
        this.callback = callback;
    }

    public void onSuccess(String result) {
        this.helper.bLocked = false;
        this.helper.WXLoginSuccess(result, this.random_key, this.callback);
    }
}
