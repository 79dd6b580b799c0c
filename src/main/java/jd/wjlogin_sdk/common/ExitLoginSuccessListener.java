package jd.wjlogin_sdk.common;

import jd.wjlogin_sdk.common.listener.OnCommonCallback;
import jd.wjlogin_sdk.util.ajax.OnSuccessListener;

class ExitLoginSuccessListener implements OnSuccessListener {
    final WJLoginHelper helper;
    private final String random_key;
    private final OnCommonCallback callback;

    ExitLoginSuccessListener(WJLoginHelper helper, String random_key, OnCommonCallback callback) {
        this.helper = helper;
        this.random_key = random_key;
        this.callback = callback;
    }

    public void onSuccess(String result) {
        this.helper.bLocked = false;
        // Local user data is cleared and a new guid is made before the reply is handled. The error
        // listener does the same, so the local session ends either way.
        this.helper.clearLocalUserInfo();
        this.helper.createGuid();
        this.helper.exitLoginSuccess(result, this.random_key, this.callback);
    }
}
