// Stand-in for the WeChat open SDK (com.tencent.mm.sdk): only the members the app calls. No WeChat
// app is on this machine, so requests go nowhere and isWXAppInstalled() answers false.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class WXAPIFactory {
	public static IWXAPI createWXAPI(Context context, String appId) {
		return new Api(context);
	}

	static class Api implements IWXAPI {
		private final Context context;

		Api(Context context) {
			this.context = context;
		}

		public boolean registerApp(String appId) {
			return isWXAppInstalled();
		}

		/** true only when the WeChat package is installed, which it is not here. */
		public boolean isWXAppInstalled() {
			try {
				context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		}

		public boolean sendReq(BaseReq req) {
			return false;
		}

		/** An intent from WeChat carries _wxapi_command_type; others are not WeChat's. */
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			return intent != null && intent.hasExtra("_wxapi_command_type");
		}
	}
}
