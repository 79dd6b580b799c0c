package jd.wjlogin_sdk.common;

import jd.wjlogin_sdk.common.listener.OnGetMessagePwdExpireTimeCallback;
import jd.wjlogin_sdk.util.ajax.OnSuccessListener;

/**
 * Success listener for unbinding a phone number. It frees the lock, then forwards the reply and
 * random_key to unBindPhoneNumSuccess.
 */
class UnbindPhoneNumSuccessListener implements OnSuccessListener {
    final WJLoginHelper helper;
    private final String random_key;
    private final OnGetMessagePwdExpireTimeCallback callback;

    UnbindPhoneNumSuccessListener(WJLoginHelper helper, String random_key, OnGetMessagePwdExpireTimeCallback callback) {
        this.helper = helper;
        this.random_key = random_key;
        this.callback = callback;
    }

    public void onSuccess(String result) {
        this.helper.bLocked = false;
        this.helper.unBindPhoneNumSuccess(result, this.random_key, this.callback);
    }
}
