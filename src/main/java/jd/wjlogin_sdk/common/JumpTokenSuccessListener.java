package jd.wjlogin_sdk.common;

import jd.wjlogin_sdk.common.listener.OnReqJumpTokenCallback;
import jd.wjlogin_sdk.util.ajax.OnSuccessListener;

/**
 * Success listener for the jump-token request. It frees the lock, then passes the reply and
 * random_key to reqJumpTokenSuccess.
 */
class JumpTokenSuccessListener implements OnSuccessListener {
    final WJLoginHelper helper;
    private final String random_key;
    private final OnReqJumpTokenCallback callback;

    JumpTokenSuccessListener(WJLoginHelper helper, String random_key, OnReqJumpTokenCallback callback) {
        this.helper = helper;
        this.random_key = random_key;
        this.callback = callback;
    }

    public void onSuccess(String result) {
        this.helper.bLocked = false;
        this.helper.reqJumpTokenSuccess(result, this.random_key, this.callback);
    }
}
