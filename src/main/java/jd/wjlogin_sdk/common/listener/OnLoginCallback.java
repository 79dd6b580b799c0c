package jd.wjlogin_sdk.common.listener;

import jd.wjlogin_sdk.model.FailResult;
import jd.wjlogin_sdk.model.JumpResult;
import jd.wjlogin_sdk.model.PicDataInfo;
/**
 * Result of a password or quick login. A refusal that wants the login checked on a web page comes with a JumpResult; other refusals carry the image check code to show, or null. Every method is called on the main thread. onError gets a JSON text whose errMsg names what
 * went wrong on the way; onFail gets the service's refusal.
 */
public interface OnLoginCallback extends OnErrorCallback {
	void onSuccess();

	void onError(String error);

	void onFail(FailResult failResult, PicDataInfo picDataInfo);

	void onFail(FailResult failResult, JumpResult jumpResult, PicDataInfo picDataInfo);
}
