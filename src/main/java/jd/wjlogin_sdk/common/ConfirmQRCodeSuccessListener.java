package jd.wjlogin_sdk.common;

import jd.wjlogin_sdk.common.listener.OnCommonCallback;
import jd.wjlogin_sdk.util.ajax.OnSuccessListener;

/**
 * Success listener for the two QR login confirmations (scanned, then confirmed). It keeps the
 * subcommand so that confirmQRCodeSuccess knows which step answered.
 */
class ConfirmQRCodeSuccessListener implements OnSuccessListener {
    final WJLoginHelper helper;
    private final String random_key;
    private final short subcmd;
    private final OnCommonCallback callback;

    ConfirmQRCodeSuccessListener(WJLoginHelper helper, String random_key, short subcmd, OnCommonCallback callback) {
        this.helper = helper;
        this.random_key = random_key;
        this.subcmd = subcmd;
        this.callback = callback;
    }

    public void onSuccess(String result) {
        this.helper.bLocked = false;
        this.helper.confirmQRCodeSuccess(result, this.random_key, this.subcmd, this.callback);
    }
}
