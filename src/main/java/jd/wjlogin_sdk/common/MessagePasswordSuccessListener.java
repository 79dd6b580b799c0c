package jd.wjlogin_sdk.common;

import jd.wjlogin_sdk.common.listener.OnGetMessagePwdExpireTimeCallback;
import jd.wjlogin_sdk.util.ajax.OnSuccessListener;

/**
 * Success listener for the message-password expiry request. It passes the raw reply and random_key
 * on to getMessagePassWordSuccess.
 */
class MessagePasswordSuccessListener implements OnSuccessListener {
    final WJLoginHelper helper;
    private final String random_key;
    private final OnGetMessagePwdExpireTimeCallback callback;

    MessagePasswordSuccessListener(WJLoginHelper helper, String random_key, OnGetMessagePwdExpireTimeCallback callback) {
        this.helper = helper;
        this.random_key = random_key;
        this.callback = callback;
    }

    public void onSuccess(String result) {
        // This is cleared first, so another request can start while the reply is being handled.
        this.helper.bLocked = false;
        this.helper.getMessagePassWordSuccess(result, this.random_key, this.callback);
    }
}
