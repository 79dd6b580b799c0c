package jd.wjlogin_sdk.common;

import jd.wjlogin_sdk.common.listener.OnLoginCallback;
import jd.wjlogin_sdk.util.ajax.OnSuccessListener;

/**
 * Success listener for the quick login with the stored A2. It frees the lock, then passes the
 * reply and random_key to quickLoginSuccess.
 */
class QuickLoginSuccessListener implements OnSuccessListener {
    final WJLoginHelper helper;
    private final String random_key;
    private final OnLoginCallback callback;

    QuickLoginSuccessListener(WJLoginHelper helper, String random_key, OnLoginCallback callback) {
        this.helper = helper;
        this.random_key = random_key;
        this.callback = callback;
    }

    public void onSuccess(String result) {
        this.helper.bLocked = false;
        this.helper.quickLoginSuccess(result, this.random_key, this.callback);
    }
}
