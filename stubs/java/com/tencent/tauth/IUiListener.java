// Stand-in for the QQ open SDK (com.tencent.tauth / com.tencent.connect), under the names the app
// calls it by: only those members. No QQ app is on this machine, so a share ends in onError.
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
