package jd.wjlogin_sdk.common.listener;

import jd.wjlogin_sdk.model.FailResult;
/**
 * Result of asking for a message password by SMS; success gives the seconds before another may be asked. Every method is called on the main thread. onError gets a JSON text whose errMsg names what
 * went wrong on the way; onFail gets the service's refusal.
 */
public interface OnGetMessagePwdExpireTimeCallback extends OnErrorCallback {
	void onSuccess(int timeLimit);

	void onError(String error);

	void onFail(FailResult failResult);
}
