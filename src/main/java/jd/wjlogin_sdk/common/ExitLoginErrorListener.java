package jd.wjlogin_sdk.common;

import jd.wjlogin_sdk.common.listener.OnCommonCallback;
import jd.wjlogin_sdk.util.Command;
import jd.wjlogin_sdk.util.ajax.OnErrorListener;

class ExitLoginErrorListener implements OnErrorListener {
    final WJLoginHelper helper;
    private final OnCommonCallback callback;

    ExitLoginErrorListener(WJLoginHelper helper, OnCommonCallback callback) {
        this.helper = helper;
        this.callback = callback;
    }

    /**
     * Even when the exit request fails, local user data is cleared and a guid is regenerated. This
     * happens before the caller is told, so the caller already sees the logged-out state.
     */
    public void onError(String error) {
        this.helper.bLocked = false;
        this.helper.clearLocalUserInfo();
        this.helper.createGuid();
        if (this.callback != null) {
            this.callback.onError(error);
        }
        this.helper.reportLoginResult((byte) -1, Command.cmd0x3, Command.subcmd0x3);
    }
}
