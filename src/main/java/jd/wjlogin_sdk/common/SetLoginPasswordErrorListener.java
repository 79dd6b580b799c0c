package jd.wjlogin_sdk.common;

import jd.wjlogin_sdk.common.listener.OnCommonCallback;
import jd.wjlogin_sdk.util.Command;
import jd.wjlogin_sdk.util.ajax.OnErrorListener;

/**
 * Error listener for setting a login password. It frees the lock, notifies a caller if one is set,
 * and reports codes 4 and 6.
 */
class SetLoginPasswordErrorListener implements OnErrorListener {
    final WJLoginHelper helper;
    private final OnCommonCallback callback;

    SetLoginPasswordErrorListener(WJLoginHelper helper, OnCommonCallback callback) {
        this.helper = helper;
        this.callback = callback;
    }

    public void onError(String error) {
        this.helper.bLocked = false;
        if (this.callback != null) {
            this.callback.onError(error);
        }
        this.helper.reportLoginResult((byte) -1, Command.cmd0x4, Command.subcmd0x6);
    }
}
