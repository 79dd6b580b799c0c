package jd.wjlogin_sdk.common;

import jd.wjlogin_sdk.common.listener.CheckImageCodeAndPhoneNumCallBack;
import jd.wjlogin_sdk.util.ajax.OnSuccessListener;

/**
 * Success listener for the combined image code and phone number check. It frees the lock, then
 * passes the reply and random_key to checkImageCodeAndPhoneNumSuccess.
 */
class CheckImageCodeAndPhoneNumSuccessListener implements OnSuccessListener {
    final WJLoginHelper helper;
    private final String random_key;
    private final CheckImageCodeAndPhoneNumCallBack callback;

    CheckImageCodeAndPhoneNumSuccessListener(WJLoginHelper helper, String random_key, CheckImageCodeAndPhoneNumCallBack back) {
        this.helper = helper;
        this.random_key = random_key;
        this.callback = back;
    }

    public void onSuccess(String result) {
        this.helper.bLocked = false;
        this.helper.checkImageCodeAndPhoneNumSuccess(result, this.random_key, this.callback);
    }
}
