// Stand-in for the QQ open SDK (com.tencent.tauth / com.tencent.connect), under the names the app
// calls it by: only those members. No QQ app is on this machine, so a share ends in onError.
package com.tencent.tauth;

public class UiError {
	public int errorCode;
	public String errorMessage;
	public String errorDetail;

	public UiError(int errorCode, String errorMessage, String errorDetail) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
		this.errorDetail = errorDetail;
	}
}
