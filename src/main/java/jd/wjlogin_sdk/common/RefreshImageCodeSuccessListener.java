package jd.wjlogin_sdk.common;

import jd.wjlogin_sdk.common.listener.OnRefreshCheckCodeCallback;
import jd.wjlogin_sdk.util.ajax.OnSuccessListener;

/**
 * Success listener for refreshing the image check code. It frees the lock, then passes the reply
 * and random_key to refreshImageCodeSucess.
 */
class RefreshImageCodeSuccessListener implements OnSuccessListener {
    final WJLoginHelper helper;
    private final String random_key;
    private final OnRefreshCheckCodeCallback callback;

    RefreshImageCodeSuccessListener(WJLoginHelper helper, String random_key, OnRefreshCheckCodeCallback callback) {
        this.helper = helper;
        this.random_key = random_key;
        this.callback = callback;
    }

    public void onSuccess(String results) {
        this.helper.bLocked = false;
        this.helper.refreshImageCodeSucess(results, this.random_key, this.callback);
    }
}
