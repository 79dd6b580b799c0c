package jd.wjlogin_sdk.common.listener;

import jd.wjlogin_sdk.model.FailResult;
/**
 * Result of asking for a token that carries the session into a web page; success gives the token and the page that takes it. Every method is called on the main thread. onError gets a JSON text whose errMsg names what
 * went wrong on the way; onFail gets the service's refusal.
 */
public interface OnReqJumpTokenCallback extends OnErrorCallback {
	void onSuccess(String token, String url);

	void onError(String error);

	void onFail(FailResult failResult);
}
