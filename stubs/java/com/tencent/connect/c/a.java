// Stand-in for the QQ open SDK (com.tencent.tauth / com.tencent.connect), under the names the app
// calls it by: only those members. No QQ app is on this machine, so a share ends in onError.
package com.tencent.connect.c;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/** QQ share (QQShare): a(activity, params, listener) shares to a QQ friend. */
public class a {
	public a(Context context, QQToken token) {
	}

	public void a(Activity activity, Bundle params, IUiListener listener) {
		if (listener != null)
			listener.onError(new UiError(-1, "未安装QQ", "no QQ app on this device"));
	}
}
