package jd.wjlogin_sdk.common;

import jd.wjlogin_sdk.common.listener.OnGetMessageCodeCallback;
import jd.wjlogin_sdk.util.Command;
import jd.wjlogin_sdk.util.ajax.OnErrorListener;

/**
 * Error listener for the message-code send. It frees the lock, notifies a caller if one is set,
 * and reports codes 4 and 4.
 */
class MessageCodeErrorListener implements OnErrorListener {
    final WJLoginHelper helper;
    private final OnGetMessageCodeCallback callback;

    MessageCodeErrorListener(WJLoginHelper helper, OnGetMessageCodeCallback callback) {
        this.helper = helper;
        this.callback = callback;
    }

    public void onError(String error) {
        this.helper.bLocked = false;
        if (this.callback != null) {
            this.callback.onError(error);
        }
        this.helper.reportLoginResult((byte) -1, Command.cmd0x4, Command.subcmd0x4);
    }
}
