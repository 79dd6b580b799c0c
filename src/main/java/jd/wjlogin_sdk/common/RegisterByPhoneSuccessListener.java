package jd.wjlogin_sdk.common;

import jd.wjlogin_sdk.common.listener.OnCommonCallback;
import jd.wjlogin_sdk.util.ajax.OnSuccessListener;

/**
 * Success listener for phone registration. It keeps the phone number, the message password and
 * random_key so that registerByPhoneSuccess gets the same values that were sent.
 */
class RegisterByPhoneSuccessListener implements OnSuccessListener {
    final WJLoginHelper helper;
    private final String phoneNumber;
    private final String random_key;
    private final String messagePassword;
    private final OnCommonCallback callback;

    RegisterByPhoneSuccessListener(WJLoginHelper helper, String phoneNumber, String random_key, String messagePassword, OnCommonCallback callback) {
        this.helper = helper;
        this.phoneNumber = phoneNumber;
        this.random_key = random_key;
        this.messagePassword = messagePassword;
        this.callback = callback;
    }

    public void onSuccess(String result) {
        // The lock is released before the reply is handled, on this path just as on the error
        // path.
        this.helper.bLocked = false;
        this.helper.registerByPhoneSuccess(result, this.phoneNumber, this.random_key, this.messagePassword, this.callback);
    }
}
