// Stand-in for the WeChat open SDK (com.tencent.mm.sdk): only the members the app calls. No WeChat
// app is on this machine, so requests go nowhere and isWXAppInstalled() answers false.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {
	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	boolean sendReq(BaseReq req);

	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
