package jd.wjlogin_sdk.common.listener;

/**
 * Result of asking for an SMS check code: the same calls as asking for a message password; success gives the seconds before another may be asked. Every method is called on the main thread. onError gets a JSON text whose errMsg names what
 * went wrong on the way; onFail gets the service's refusal.
 */
public interface OnGetMessageCodeCallback extends OnGetMessagePwdExpireTimeCallback {
}
