package jd.wjlogin_sdk.common;

import jd.wjlogin_sdk.common.listener.OnNeedImageCodeCallBack;
import jd.wjlogin_sdk.util.ajax.OnSuccessListener;

/**
 * Success listener for the check on whether an image code is needed. It frees the lock and
 * delegates to isNeedImageCodeSuccess with random_key.
 */
class NeedImageCodeSuccessListener implements OnSuccessListener {
    final WJLoginHelper helper;
    private final String random_key;
    private final OnNeedImageCodeCallBack callback;

    NeedImageCodeSuccessListener(WJLoginHelper helper, String random_key, OnNeedImageCodeCallBack back) {
        this.helper = helper;
        this.random_key = random_key;
        this.callback = back;
    }

    public void onSuccess(String result) {
        this.helper.bLocked = false;
        this.helper.isNeedImageCodeSuccess(result, this.random_key, this.callback);
    }
}
