/*
 * Handles the login SDK's answer to a request for a new picture verification code, writing into
 * the owning LoginFragment's fields. Each outcome first hides the loading indicator. Success
 * stores the picture and shows the decoded image, while failure may drop the picture and always
 * toasts the message.
 */
package com.jd.smart.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.Toast;

import com.jd.smart.JDBaseFragment;

import jd.wjlogin_sdk.common.listener.OnRefreshCheckCodeCallback;
import jd.wjlogin_sdk.model.FailResult;
import jd.wjlogin_sdk.model.PicDataInfo;

/**
 * 刷新验证码回调
 */
class CheckCodeRefreshCallback implements OnRefreshCheckCodeCallback {
	final LoginFragment loginFragment;

	CheckCodeRefreshCallback(LoginFragment fragment) {
		loginFragment = fragment;
	}

	public void onError(String error) {
		JDBaseFragment.hideLoading(loginFragment.activity);
		Toast.makeText(loginFragment.activity, error, Toast.LENGTH_SHORT).show();
	}

	public void onFail(FailResult failResult) {
		JDBaseFragment.hideLoading(loginFragment.activity);
		// Reply codes 17 and 18 both clear picInfo and hide the code row; any other failure code
		// keeps the previous picture on screen.
		if (failResult.getReplyCode() == 17) {
			loginFragment.picInfo = null;
			loginFragment.autoCodeLayout.setVisibility(View.GONE);
		}
		if (failResult.getReplyCode() == 18) {
			loginFragment.picInfo = null;
			loginFragment.autoCodeLayout.setVisibility(View.GONE);
		}
		Toast.makeText(loginFragment.activity, failResult.getMessage(), Toast.LENGTH_SHORT).show();
	}

	public void onSuccess(PicDataInfo picDataInfo) {
		JDBaseFragment.hideLoading(loginFragment.activity);
		// picInfo is assigned even when null, so a null success clears it but leaves the code
		// row's visibility as it was.
		loginFragment.picInfo = picDataInfo;
		if (picDataInfo != null) {
			loginFragment.autoCodeLayout.setVisibility(View.VISIBLE);
			byte[] arrayOfByte = loginFragment.picInfo.getsPicData();
			Bitmap localBitmap = BitmapFactory.decodeByteArray(arrayOfByte, 0, arrayOfByte.length);
			loginFragment.autoCodeImage.setImageBitmap(localBitmap);
		}
	}
}
