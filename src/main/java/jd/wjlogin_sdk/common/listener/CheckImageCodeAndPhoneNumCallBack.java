package jd.wjlogin_sdk.common.listener;

import jd.wjlogin_sdk.model.FailResult;
import jd.wjlogin_sdk.model.PicDataInfo;
/**
 * Result of checking a phone number together with the image check code typed for it. A refusal may carry a new picture to show. Every method is called on the main thread. onError gets a JSON text whose errMsg names what
 * went wrong on the way; onFail gets the service's refusal.
 */
public interface CheckImageCodeAndPhoneNumCallBack extends OnErrorCallback {
	void onSuccess();

	void onError(String error);

	void onFail(FailResult failResult, PicDataInfo picDataInfo);
}
