package jd.wjlogin_sdk.common.listener;

import jd.wjlogin_sdk.model.FailResult;
/**
 * Result of asking for a QR code another device can scan to confirm a login here; success gives the key and the picture. Every method is called on the main thread. onError gets a JSON text whose errMsg names what
 * went wrong on the way; onFail gets the service's refusal.
 */
public interface OnReqQRCodePictureCallback extends OnErrorCallback {
	void onSuccess(String qrCodeKey, byte[] picture);

	void onError(String error);

	void onFail(FailResult failResult);
}
