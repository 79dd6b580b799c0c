package jd.wjlogin_sdk.common;

import jd.wjlogin_sdk.common.listener.OnRefreshCheckCodeCallback;
import jd.wjlogin_sdk.util.Command;
import jd.wjlogin_sdk.util.ajax.OnErrorListener;

/**
 * Error listener for refreshing the image check code. It frees the lock, notifies a caller if one
 * is set, and reports codes 2 and 5.
 */
class RefreshImageCodeErrorListener implements OnErrorListener {
    final WJLoginHelper helper;
    private final OnRefreshCheckCodeCallback callback;

    RefreshImageCodeErrorListener(WJLoginHelper helper, OnRefreshCheckCodeCallback callback) {
        this.helper = helper;
        this.callback = callback;
    }

    public void onError(String error) {
        this.helper.bLocked = false;
        if (this.callback != null) {
            this.callback.onError(error);
        }
        this.helper.reportLoginResult((byte) -1, Command.cmd0x2, Command.subcmd0x5);
    }
}
