package jd.wjlogin_sdk.util.ajax;

/**
 * Gets the reply text of a request the sign-in service answered, on the main thread.
 */
public interface OnSuccessListener {
	void onSuccess(String result);
}
