// Stand-in for the WeChat open SDK (com.tencent.mm.sdk): only the members the app calls. No WeChat
// app is on this machine: the stand-in plays its part. An auth request (SendAuth.Req) is answered
// as WeChat answers it, by opening the app's <package>.wxapi.WXEntryActivity with the result
// (a code "wx-<android id>" that the sign-in stand-in trades for a login). A share (SendMessageToWX.Req)
// is kept in WXAPIFactory.received and answered the same way, with errCode 0 (sent).
package com.tencent.mm.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WXAPIFactory {
	/** What the stand-in WeChat received: each share request, in order. */
	public static final List<BaseReq> received = new CopyOnWriteArrayList<BaseReq>();

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new Api(context);
	}

	static class Api implements IWXAPI {
		private final Context context;

		Api(Context context) {
			this.context = context;
		}

		public boolean registerApp(String appId) {
			return true;
		}

		public boolean isWXAppInstalled() {
			return true;
		}

		/** An auth request or a share is answered through the app's wxapi.WXEntryActivity; others are dropped. */
		public boolean sendReq(BaseReq req) {
			if (req instanceof SendMessageToWX.Req) {
				received.add(req);
				Intent intent = new Intent();
				intent.setComponent(new ComponentName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity"));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("_wxapi_command_type", req.getType());
				intent.putExtra("_wxapi_baseresp_errcode", 0);
				intent.putExtra("_wxapi_baseresp_transaction", req.transaction);
				context.startActivity(intent);
				return true;
			}
			if (!(req instanceof SendAuth.Req))
				return false;
			SendAuth.Req auth = (SendAuth.Req) req;
			String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			Intent intent = new Intent();
			intent.setComponent(new ComponentName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity"));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("_wxapi_command_type", auth.getType());
			intent.putExtra("_wxapi_baseresp_errcode", 0);
			intent.putExtra("_wxapi_baseresp_transaction", auth.transaction);
			intent.putExtra("_wxapi_sendauth_resp_token", "wx-" + (device == null ? "device" : device));
			intent.putExtra("_wxapi_sendauth_resp_state", auth.state);
			context.startActivity(intent);
			return true;
		}

		/** Reads WeChat's answer from the intent and hands it to the handler. */
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || !intent.hasExtra("_wxapi_command_type"))
				return false;
			if (intent.getIntExtra("_wxapi_command_type", 0) == 1) {
				SendAuth.Resp resp = new SendAuth.Resp();
				resp.errCode = intent.getIntExtra("_wxapi_baseresp_errcode", 0);
				resp.transaction = intent.getStringExtra("_wxapi_baseresp_transaction");
				resp.code = intent.getStringExtra("_wxapi_sendauth_resp_token");
				resp.state = intent.getStringExtra("_wxapi_sendauth_resp_state");
				handler.onResp(resp);
				return true;
			}
			if (intent.getIntExtra("_wxapi_command_type", 0) == 2) {
				SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
				resp.errCode = intent.getIntExtra("_wxapi_baseresp_errcode", 0);
				resp.transaction = intent.getStringExtra("_wxapi_baseresp_transaction");
				handler.onResp(resp);
				return true;
			}
			return false;
		}
	}
}
