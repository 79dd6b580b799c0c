// Stand-in for the QQ open SDK (com.tencent.tauth / com.tencent.connect), under the names the app
// calls it by: only those members. No QQ app is on this machine, so a share ends in onError.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;

/** The SDK's entry (Tencent): a(appId, context) creates it, b() gives its token. */
public class c {
	private final QQToken token;

	private c(String appId) {
		token = new QQToken(appId);
	}

	public static c a(String appId, Context context) {
		return new c(appId);
	}

	public QQToken b() {
		return token;
	}

	/** Shares to Qzone. */
	public void a(Activity activity, Bundle params, IUiListener listener) {
		if (listener != null)
			listener.onError(new UiError(-1, "未安装QQ", "no QQ app on this device"));
	}
}
