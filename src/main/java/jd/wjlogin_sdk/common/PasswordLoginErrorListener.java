package jd.wjlogin_sdk.common;

import jd.wjlogin_sdk.common.listener.OnLoginCallback;
import jd.wjlogin_sdk.util.Command;
import jd.wjlogin_sdk.util.ajax.OnErrorListener;

/**
 * Error listener for the account and password login. It keeps strAccount so that the failure
 * report names the account that was tried.
 */
class PasswordLoginErrorListener implements OnErrorListener {
    final WJLoginHelper helper;
    private final OnLoginCallback callback;
    private final String strAccount;

    PasswordLoginErrorListener(WJLoginHelper helper, OnLoginCallback callback, String strAccount) {
        this.helper = helper;
        this.callback = callback;
        this.strAccount = strAccount;
    }

    public void onError(String error) {
        this.helper.bLocked = false;
        if (this.callback != null) {
            this.callback.onError(error);
        }
        // Unlike the other error listeners, this report carries the account as well as codes 2 and
        // 6.
        this.helper.reportLoginResult(this.strAccount, (byte) -1, Command.cmd0x2, Command.subcmd0x6);
    }
}
