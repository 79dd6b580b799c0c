package jd.wjlogin_sdk.common;

import jd.wjlogin_sdk.common.listener.OnGetMessagePwdExpireTimeCallback;
import jd.wjlogin_sdk.util.Command;
import jd.wjlogin_sdk.util.ajax.OnErrorListener;

/**
 * Error listener for the message-password expiry request. It frees the lock and reports a failure
 * with codes 4 and 1.
 */
class MessagePasswordErrorListener implements OnErrorListener {
    final WJLoginHelper helper;
    private final OnGetMessagePwdExpireTimeCallback callback;

    MessagePasswordErrorListener(WJLoginHelper helper, OnGetMessagePwdExpireTimeCallback callback) {
        this.helper = helper;
        this.callback = callback;
    }

    public void onError(String error) {
        this.helper.bLocked = false;
        // A null callback skips only the notification. The report below still runs.
        if (this.callback != null) {
            this.callback.onError(error);
        }
        this.helper.reportLoginResult((byte) -1, Command.cmd0x4, Command.subcmd0x1);
    }
}
