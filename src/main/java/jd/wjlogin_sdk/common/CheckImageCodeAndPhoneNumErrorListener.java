package jd.wjlogin_sdk.common;

import jd.wjlogin_sdk.common.listener.CheckImageCodeAndPhoneNumCallBack;
import jd.wjlogin_sdk.util.Command;
import jd.wjlogin_sdk.util.ajax.OnErrorListener;

/**
 * Error listener for the image code and phone number check. It frees the lock, notifies a caller
 * if one is set, and reports codes 4 and 3.
 */
class CheckImageCodeAndPhoneNumErrorListener implements OnErrorListener {
    final WJLoginHelper helper;
    private final CheckImageCodeAndPhoneNumCallBack callback;

    CheckImageCodeAndPhoneNumErrorListener(WJLoginHelper helper, CheckImageCodeAndPhoneNumCallBack back) {
        this.helper = helper;
        this.callback = back;
    }

    public void onError(String error) {
        this.helper.bLocked = false;
        if (this.callback != null) {
            this.callback.onError(error);
        }
        this.helper.reportLoginResult((byte) -1, Command.cmd0x4, Command.subcmd0x3);
    }
}
