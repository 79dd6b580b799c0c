// Stand-in for the WeChat open SDK (com.tencent.mm.sdk): only the members the app calls. No WeChat
// app is on this machine: the stand-in plays its part. An auth request (SendAuth.Req) is answered
// as WeChat answers it, by opening the app's <package>.wxapi.WXEntryActivity with the result
// (a code "wx-<android id>" that the sign-in stand-in trades for a login). A share (SendMessageToWX.Req)
// is kept in WXAPIFactory.received and answered the same way, with errCode 0 (sent).
package com.tencent.mm.sdk.openapi;

public abstract class BaseResp {
	public int errCode;
	public String transaction;

	public abstract int getType();
}
