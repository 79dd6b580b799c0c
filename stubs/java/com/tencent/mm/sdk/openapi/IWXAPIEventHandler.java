// Stand-in for the WeChat open SDK (com.tencent.mm.sdk): only the members the app calls. No WeChat
// app is on this machine, so requests go nowhere and isWXAppInstalled() answers false.
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {
	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
