package jd.wjlogin_sdk.common.listener;

import jd.wjlogin_sdk.model.BindResult;
import jd.wjlogin_sdk.model.FailResult;
/**
 * Result of a QQ login. A QQ account with no account bound to it fails with a BindResult naming the bind page. Every method is called on the main thread. onError gets a JSON text whose errMsg names what
 * went wrong on the way; onFail gets the service's refusal.
 */
public interface TencentLoginCallback extends OnErrorCallback {
	void onSuccess();

	void onError(String error);

	void onFail(FailResult failResult, BindResult bindResult);
}
