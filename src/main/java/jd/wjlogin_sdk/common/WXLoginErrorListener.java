package jd.wjlogin_sdk.common;

import jd.wjlogin_sdk.common.listener.WXLoginCallback;
import jd.wjlogin_sdk.util.Command;
import jd.wjlogin_sdk.util.ajax.OnErrorListener;

/**
 * Error listener for the WX login request. It frees the lock, notifies a caller if one is set, and
 * reports codes 5 and 1.
 */
class WXLoginErrorListener implements OnErrorListener {
    final WJLoginHelper helper;
    private final WXLoginCallback callback;

    WXLoginErrorListener(WJLoginHelper helper, WXLoginCallback callback) {
        this.helper = helper;
        this.callback = callback;
    }

    public void onError(String error) {
        this.helper.bLocked = false;
        if (this.callback != null) {
            this.callback.onError(error);
        }
        this.helper.reportLoginResult((byte) -1, Command.cmd0x5, Command.subcmd0x1);
    }
}
