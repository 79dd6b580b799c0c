package jd.wjlogin_sdk.common.listener;

/**
 * Answer to whether an account must type an image check code, with the same calls as asking for a new one; success gives the picture to show, or null when none is needed. Every method is called on the main thread. onError gets a JSON text whose errMsg names what
 * went wrong on the way; onFail gets the service's refusal.
 */
public interface OnNeedImageCodeCallBack extends OnRefreshCheckCodeCallback {
}
