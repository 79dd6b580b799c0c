package jd.wjlogin_sdk.common.listener;

import jd.wjlogin_sdk.model.FailResult;
import jd.wjlogin_sdk.model.PicDataInfo;
/**
 * Result of asking for a new image check code. Every method is called on the main thread. onError gets a JSON text whose errMsg names what
 * went wrong on the way; onFail gets the service's refusal.
 */
public interface OnRefreshCheckCodeCallback extends OnErrorCallback {
	void onSuccess(PicDataInfo picDataInfo);

	void onError(String error);

	void onFail(FailResult failResult);
}
