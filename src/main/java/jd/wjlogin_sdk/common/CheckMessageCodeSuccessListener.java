package jd.wjlogin_sdk.common;

import jd.wjlogin_sdk.common.listener.OnCommonCallback;
import jd.wjlogin_sdk.util.ajax.OnSuccessListener;

/**
 * Success listener for the message-code check. It frees the lock and forwards the reply and
 * random_key to checkMessageCodeSuccess.
 */
class CheckMessageCodeSuccessListener implements OnSuccessListener {
    final WJLoginHelper helper;
    private final String random_key;
    private final OnCommonCallback callback;

    CheckMessageCodeSuccessListener(WJLoginHelper helper, String random_key, OnCommonCallback callback) {
        this.helper = helper;
        this.random_key = random_key;
        this.callback = callback;
    }

    public void onSuccess(String result) {
        this.helper.bLocked = false;
        this.helper.checkMessageCodeSuccess(result, this.random_key, this.callback);
    }
}
