package jd.wjlogin_sdk.common;

import jd.wjlogin_sdk.common.listener.OnCommonCallback;
import jd.wjlogin_sdk.util.ajax.OnSuccessListener;

/**
 * Success listener for setting a login password. It keeps the phone number, password and
 * random_key so that setLoginPasswordSuccess sees the values that were submitted.
 */
class SetLoginPasswordSuccessListener implements OnSuccessListener {
    final WJLoginHelper helper;
    private final String phoneNumber;
    private final String password;
    private final String random_key;
    private final OnCommonCallback callback;

    SetLoginPasswordSuccessListener(WJLoginHelper helper, String phoneNumber, String password, String random_key, OnCommonCallback callback) {
        this.helper = helper;
        this.phoneNumber = phoneNumber;
        this.password = password;
        this.random_key = random_key;
        this.callback = callback;
    }

    public void onSuccess(String result) {
        // The lock is released before the reply is handled.
        this.helper.bLocked = false;
        this.helper.setLoginPasswordSuccess(result, this.phoneNumber, this.password, this.random_key, this.callback);
    }
}
