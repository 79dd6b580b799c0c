package jd.wjlogin_sdk.common;

import jd.wjlogin_sdk.common.listener.OnLoginCallback;
import jd.wjlogin_sdk.util.ajax.OnSuccessListener;

/**
 * Success listener for the account and password login request. It keeps the credentials, the
 * save-password choice and random_key so that LoginSuccess can use them once the reply arrives.
 */
class PasswordLoginSuccessListener implements OnSuccessListener {
    final WJLoginHelper helper;
    private final String strAccount;
    private final String password;
    private final Boolean isSavePassword;
    private final String random_key;
    private final OnLoginCallback callback;

    PasswordLoginSuccessListener(WJLoginHelper helper, String strAccount, String password, Boolean isSavePassword, String random_key, OnLoginCallback callback) {
        this.helper = helper;
        this.strAccount = strAccount;
        this.password = password;
        this.isSavePassword = isSavePassword;
        this.random_key = random_key;
        this.callback = callback;
    }

    public void onSuccess(String resulte) {
        // The lock is released before any result handling, so the callback may start a new request
        // from inside LoginSuccess.
        this.helper.bLocked = false;
        this.helper.LoginSuccess(resulte, this.strAccount, this.password, this.isSavePassword, this.random_key, this.callback);
    }
}
