package jd.wjlogin_sdk.common;

import jd.wjlogin_sdk.common.listener.OnReqJumpTokenCallback;
import jd.wjlogin_sdk.util.Command;
import jd.wjlogin_sdk.util.ajax.OnErrorListener;

/**
 * Error listener for the jump-token request. It releases the lock, tells the caller, and then
 * reports the failure.
 */
class JumpTokenErrorListener implements OnErrorListener {
    final WJLoginHelper helper;
    private final OnReqJumpTokenCallback callback;

    JumpTokenErrorListener(WJLoginHelper helper, OnReqJumpTokenCallback callback) {
        this.helper = helper;
        this.callback = callback;
    }

    public void onError(String error) {
        this.helper.bLocked = false;
        // A null callback is allowed. The failure is still reported below.
        if (this.callback != null) {
            this.callback.onError(error);
        }
        this.helper.reportLoginResult((byte) -1, Command.cmd0x2, Command.subcmd0x9);
    }
}
