package com.jd.smart.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jd.smart.log.JdLog;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Where WeChat answers the app (it opens <package>.wxapi.WXEntryActivity). The answer to a login
 * request goes on to the login page as the broadcast com.jd.smart.wxapi.wxLoginReceiver (errCode,
 * type, code, state), which only holders of com.jd.smart.wxapi.permission.receiver may send; the
 * page then closes. The answer to a share goes on to activity.share.WXEntryActivity, which tells the user.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	static final String ACTION_LOGIN = "com.jd.smart.wxapi.wxLoginReceiver";
	static final String PERMISSION = "com.jd.smart.wxapi.permission.receiver";

	IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		if (!api.handleIntent(getIntent(), this))
			finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		if (!api.handleIntent(intent, this))
			finish();
	}

	@Override
	public void onReq(BaseReq req) {
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		JdLog.logDefault("WXEntryActivity onResp type = " + resp.getType() + ", errCode = " + resp.errCode);
		if (resp instanceof SendAuth.Resp) {
			SendAuth.Resp auth = (SendAuth.Resp) resp;
			Intent result = new Intent(ACTION_LOGIN);
			result.setPackage(getPackageName());
			result.putExtra("errCode", auth.errCode);
			result.putExtra("type", auth.getType());
			result.putExtra("code", auth.code);
			result.putExtra("state", auth.state);
			sendBroadcast(result, PERMISSION);
		} else if (resp.getType() == 2) {
			Intent share = new Intent(getIntent());
			share.setClassName(this, "com.jd.smart.activity.share.WXEntryActivity");
			startActivity(share);
		}
		finish();
	}
}
