package jd.wjlogin_sdk.common;

import jd.wjlogin_sdk.common.listener.OnCommonCallback;
import jd.wjlogin_sdk.util.Command;
import jd.wjlogin_sdk.util.ajax.OnErrorListener;

/**
 * Error listener for the QR login confirmations. It frees the lock, notifies a caller if one is
 * set, and reports code 7 with the step's subcommand.
 */
class ConfirmQRCodeErrorListener implements OnErrorListener {
    final WJLoginHelper helper;
    private final short subcmd;
    private final OnCommonCallback callback;

    ConfirmQRCodeErrorListener(WJLoginHelper helper, short subcmd, OnCommonCallback callback) {
        this.helper = helper;
        this.subcmd = subcmd;
        this.callback = callback;
    }

    public void onError(String error) {
        this.helper.bLocked = false;
        if (this.callback != null) {
            this.callback.onError(error);
        }
        this.helper.reportLoginResult((byte) -1, Command.cmd0x7, this.subcmd);
    }
}
