package jd.wjlogin_sdk.util.ajax;

/**
 * Gets a JSON text {"errCode":..,"errMsg":..} when a request did not reach the sign-in service or
 * got no reply it could read, on the main thread.
 */
public interface OnErrorListener {
	void onError(String error);
}
