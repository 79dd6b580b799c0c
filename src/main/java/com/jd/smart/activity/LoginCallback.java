/*
 * Handles the login SDK's answer to an account login started from LoginFragment. Errors arrive as
 * JSON and toast their errMsg. Failures hide the loading indicator and then offer a binding page,
 * show a picture verification code or toast the message. Success saves the account values to the
 * pref_user preferences, runs the post-login steps and closes the login activity with RESULT_OK.
 */
package com.jd.smart.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.jd.smart.JDApplication;
import com.jd.smart.JDBaseFragment;
import com.jd.smart.log.JdLog;
import com.jd.smart.utils.PreferenceUtil;
import com.jd.smart.view.CustomerToast;
import com.weltetia.cloud.jbox.constant.CommonConstant;

import jd.wjlogin_sdk.common.WJLoginHelper;
import jd.wjlogin_sdk.common.listener.OnLoginCallback;
import jd.wjlogin_sdk.model.FailResult;
import jd.wjlogin_sdk.model.JumpResult;
import jd.wjlogin_sdk.model.PicDataInfo;

import org.json.JSONObject;

class LoginCallback implements OnLoginCallback {
	final LoginFragment loginFragment;

	LoginCallback(LoginFragment fragment) {
		loginFragment = fragment;
	}

	public void onError(String error) {
		JDBaseFragment.hideLoading(loginFragment.activity);
		try {
			// A non-JSON error string is only logged and no toast is shown.
			JSONObject localJSONObject = new JSONObject(error);
			String str = localJSONObject.optString("errMsg");
			Toast.makeText(loginFragment.activity, "" + str, Toast.LENGTH_SHORT).show();
		} catch (Exception localException) {
			JdLog.logThrowable(localException);
		}
	}

	public void onFail(FailResult failResult, JumpResult jumpResult, PicDataInfo picDataInfo) {
		JDBaseFragment.hideLoading(loginFragment.activity);
		String jumpUrl = jumpResult.getUrl();
		String jumpToken = jumpResult.getToken();
		String failMessage = failResult.getMessage();
		// This overload acts only on reply codes -128 through -113; any other code just hides the
		// loading indicator and shows nothing.
		if ((failResult.getReplyCode() >= -128) && (failResult.getReplyCode() <= -113)) {
			if ((!TextUtils.isEmpty(jumpUrl)) && (!TextUtils.isEmpty(jumpToken))) {
				// For example, jump URL u, app id 100 and token t give
				// u?appid=100&token=t&returnurl=jdSmartLoginSuccess. The prompt dialog then offers
				// to open this page.
				String bindUrl = String.format("%1$s?appid=%2$s&token=%3$s&returnurl=jdSmartLoginSuccess", new Object[]{jumpUrl, Short.valueOf(JDApplication.getClientInfo().getDwAppID()), jumpToken});
				JdLog.logAndPersist(loginFragment.className, "bindUrl = " + bindUrl);
				loginFragment.showPromptDialog(bindUrl, failMessage);
			} else {
				CustomerToast.makeText(loginFragment.activity, failMessage, Toast.LENGTH_SHORT).show();
			}
		}
	}

	public void onFail(FailResult failResult, PicDataInfo picDataInfo) {
		JDBaseFragment.hideLoading(loginFragment.activity);
		try {
			String msg = failResult.getMessage();
			byte replyCode = failResult.getReplyCode();
			if (replyCode == 8) {
			}
			// picInfo takes whatever the SDK sent, so a failure without a picture clears it while
			// the code row keeps its visibility. Any exception in this block is printed, and the
			// toast may then be skipped.
			loginFragment.picInfo = picDataInfo;
			if (loginFragment.picInfo != null) {
				loginFragment.autoCodeLayout.setVisibility(View.VISIBLE);
				byte[] arrayOfByte = loginFragment.picInfo.getsPicData();
				Bitmap localBitmap = BitmapFactory.decodeByteArray(arrayOfByte, 0, arrayOfByte.length);
				loginFragment.autoCodeImage.setImageBitmap(localBitmap);
			}
			Toast.makeText(loginFragment.activity, msg, Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onSuccess() {
		JDBaseFragment.hideLoading(loginFragment.activity);
		// A new WJLoginHelper built from the application's client info supplies the A2 and pin
		// values stored below.
		WJLoginHelper localWJLoginHelper = new WJLoginHelper(loginFragment.activity, JDApplication.getClientInfo());
		localWJLoginHelper.SetDevleop(false);

		// Unlike the other login callbacks, user_name here is the trimmed text of the username
		// field, not the pin.
		PreferenceUtil.putValue(loginFragment.activity, "pref_user", "user_name", loginFragment.usernameInput.getText().toString().trim());
		PreferenceUtil.putValue(loginFragment.activity, "pref_user", "A2", localWJLoginHelper.getA2());
		PreferenceUtil.putValue(loginFragment.activity, "pref_user", "pin", localWJLoginHelper.getPin());

		// The login flag, gesture flag and device service are all updated before any navigation or
		// finish.
		MainFragmentActivity.onUserLoggedIn();
		loginFragment.refreshGestureFlag();
		loginFragment.startDeviceService();
		// With no target activity, or the gesture unlock one, goes to the main screen before
		// finishing, unless a shared file waits for this login (its page shows the folder chooser).
		if ((loginFragment.activityName != null) && (!loginFragment.activityName.equals("GesturesPwdUnlockActivity")))
			JDApplication.getInstance().startActivityWithExtra(loginFragment.activity, loginFragment.activityName, loginFragment.keyArg, loginFragment.valueArg);
		else if (!loginFragment.getArguments().containsKey(CommonConstant.SHARE_EXTRA))
			loginFragment.goToMainActivity();
		// The result is set before finish so the caller receives RESULT_OK; this runs on every
		// branch above.
		loginFragment.activity.setResult(Activity.RESULT_OK);
		loginFragment.activity.finish();
	}

}
