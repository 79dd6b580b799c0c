package jd.wjlogin_sdk.common.listener;

import jd.wjlogin_sdk.model.FailResult;
/**
 * Result of a request that gives nothing back but success. Every method is called on the main thread. onError gets a JSON text whose errMsg names what
 * went wrong on the way; onFail gets the service's refusal.
 */
public interface OnCommonCallback extends OnErrorCallback {
	void onSuccess();

	void onError(String error);

	void onFail(FailResult failResult);
}
