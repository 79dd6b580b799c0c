package jd.wjlogin_sdk.common.listener;

/**
 * Result of a QQ login: the same calls as a WeChat login's. A QQ account with no account bound to it fails with a BindResult naming the bind page. Every method is called on the main thread. onError gets a JSON text whose errMsg names what
 * went wrong on the way; onFail gets the service's refusal.
 */
public interface TencentLoginCallback extends WXLoginCallback {
}
