package jd.wjlogin_sdk.common;

import jd.wjlogin_sdk.common.listener.OnLoginCallback;
import jd.wjlogin_sdk.util.Command;
import jd.wjlogin_sdk.util.ajax.OnErrorListener;

/**
 * Error listener for the quick login. It frees the lock, notifies a caller if one is set, and
 * reports codes 2 and 1.
 */
class QuickLoginErrorListener implements OnErrorListener {
    final WJLoginHelper helper;
    private final OnLoginCallback callback;

    QuickLoginErrorListener(WJLoginHelper helper, OnLoginCallback callback) {
        this.helper = helper;
        this.callback = callback;
    }

    public void onError(String error) {
        this.helper.bLocked = false;
        if (this.callback != null) {
            this.callback.onError(error);
        }
        this.helper.reportLoginResult((byte) -1, Command.cmd0x2, Command.subcmd0x1);
    }
}
