// Stand-in for the QQ open SDK (com.tencent.tauth / com.tencent.connect), under the names the app
// calls it by: only those members. No QQ app is on this machine, so a share ends in onError.
package com.tencent.connect.auth;

public class QQToken {
	private final String appId;

	public QQToken(String appId) {
		this.appId = appId;
	}
}
