package jd.wjlogin_sdk.common.listener;

/**
 * What every callback of the sign-in helper has: onError, called on the main thread with a JSON
 * text {"errCode":..,"errMsg":..} when a request could not be made or its reply not read.
 */
public interface OnErrorCallback {
	void onError(String error);
}
