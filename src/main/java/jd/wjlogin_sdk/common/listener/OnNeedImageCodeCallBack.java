package jd.wjlogin_sdk.common.listener;

import jd.wjlogin_sdk.model.FailResult;
import jd.wjlogin_sdk.model.PicDataInfo;
/**
 * Answer to whether an account must type an image check code; success gives the picture to show, or null when none is needed. Every method is called on the main thread. onError gets a JSON text whose errMsg names what
 * went wrong on the way; onFail gets the service's refusal.
 */
public interface OnNeedImageCodeCallBack extends OnErrorCallback {
	void onSuccess(PicDataInfo picDataInfo);

	void onError(String error);

	void onFail(FailResult failResult);
}
