package jd.wjlogin_sdk.common;

import jd.wjlogin_sdk.common.listener.TencentLoginCallback;
import jd.wjlogin_sdk.util.Command;
import jd.wjlogin_sdk.util.ajax.OnErrorListener;

/**
 * Error listener for the QQ login request. It frees the lock, notifies a caller if one is set, and
 * reports codes 5 and 7.
 */
class QQLoginErrorListener implements OnErrorListener {
    final WJLoginHelper helper;
    private final TencentLoginCallback callback;

    QQLoginErrorListener(WJLoginHelper helper, TencentLoginCallback callback) {
        this.helper = helper;
        this.callback = callback;
    }

    public void onError(String error) {
        this.helper.bLocked = false;
        if (this.callback != null) {
            this.callback.onError(error);
        }
        this.helper.reportLoginResult((byte) -1, Command.cmd0x5, Command.subcmd0x7);
    }
}
