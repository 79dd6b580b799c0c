package jd.wjlogin_sdk.common;

import jd.wjlogin_sdk.common.listener.OnGetMessageCodeCallback;
import jd.wjlogin_sdk.util.ajax.OnSuccessListener;

/**
 * Success listener for the request to send a message code. It frees the lock and forwards the
 * reply and random_key to getMessageCodeSuccess.
 */
class MessageCodeSuccessListener implements OnSuccessListener {
    final WJLoginHelper helper;
    private final String random_key;
    private final OnGetMessageCodeCallback callback;

    MessageCodeSuccessListener(WJLoginHelper helper, String random_key, OnGetMessageCodeCallback callback) {
        this.helper = helper;
        this.random_key = random_key;
        this.callback = callback;
    }

    public void onSuccess(String result) {
        this.helper.bLocked = false;
        this.helper.getMessageCodeSuccess(result, this.random_key, this.callback);
    }
}
