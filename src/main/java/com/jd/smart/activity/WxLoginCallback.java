/*
 * Handles the SDK result of a login with a Weixin authorization code. Errors toast errMsg from
 * their JSON. Failures with reply code 35 or 37 open a binding page, and other codes toast the
 * message. Success stores credentials, runs the post-login steps and finishes the activity with
 * RESULT_OK.
 */
package com.jd.smart.activity;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.jd.smart.JDApplication;
import com.jd.smart.log.JdLog;
import com.jd.smart.utils.PreferenceUtil;
import com.jd.smart.view.CustomerToast;

import jd.wjlogin_sdk.common.WJLoginHelper;
import jd.wjlogin_sdk.common.listener.WXLoginCallback;
import jd.wjlogin_sdk.model.BindResult;
import jd.wjlogin_sdk.model.FailResult;

import org.json.JSONObject;

class WxLoginCallback implements WXLoginCallback {
	final LoginFragment loginFragment;

	WxLoginCallback(LoginFragment fragment) {
		loginFragment = fragment;
	}

	public void onError(String error) {
		JdLog.logAndPersist(loginFragment.className, "WXLoginCallback --> onError() --> error = " + error);
		// An error string that is not JSON is only logged, with no toast.
		try {
			JSONObject localJSONObject = new JSONObject(error);
			String str = localJSONObject.optString("errMsg");
			CustomerToast.makeText(loginFragment.activity, str, Toast.LENGTH_SHORT).show();
		} catch (Exception localException) {
			JdLog.logThrowable(localException);
		}
	}

	public void onFail(FailResult failResult, BindResult bindResult) {
		JdLog.logAndPersist(loginFragment.className, "WXLoginCallback --> onFail()");
		byte replyCode = failResult.getReplyCode();
		String message = failResult.getMessage();
		JdLog.logAndPersist(loginFragment.className, "WXLoginCallback onFail failResult.replyCode = " + replyCode);
		JdLog.logAndPersist(loginFragment.className, "WXLoginCallback onFail failResult.message = " + message);

		// Both start empty so the logs below work when bindResult is null.
		String bindUrl = "";
		String bindToken = "";

		if (bindResult != null) {
			bindUrl = bindResult.getUrl();
			bindToken = bindResult.getToken();
		}

		JdLog.logAndPersist(loginFragment.className, "WXLoginCallback onFail bindResult.url = " + bindUrl);
		// Only whether the token is present is logged, never its value.
		JdLog.logAndPersist(loginFragment.className, "WXLoginCallback onFail bindResult.token present = " + !TextUtils.isEmpty(bindToken));
		// Codes 35 and 37 with a null bindResult show nothing, neither a page nor a toast. Any
		// other code toasts the message even when bindResult is present.
		if ((replyCode == 35) || (replyCode == 37)) {
			if (bindResult != null)
				loginFragment.openWxBindPage(bindUrl, bindToken);
		} else
			CustomerToast.makeText(loginFragment.activity, message, Toast.LENGTH_SHORT).show();
	}

	public void onSuccess() {
		JdLog.logAndPersist(loginFragment.className, "WXLoginCallback --> onSuccess()");
		WJLoginHelper localWJLoginHelper = new WJLoginHelper(loginFragment.activity, JDApplication.getClientInfo());
		localWJLoginHelper.SetDevleop(false);
		// As in LoginCommonCallback, user_name is set to the pin rather than to typed text.
		PreferenceUtil.putValue(loginFragment.activity, "pref_user", "user_name", localWJLoginHelper.getPin());
		PreferenceUtil.putValue(loginFragment.activity, "pref_user", "A2", localWJLoginHelper.getA2());
		PreferenceUtil.putValue(loginFragment.activity, "pref_user", "pin", localWJLoginHelper.getPin());
		MainFragmentActivity.onUserLoggedIn();
		loginFragment.refreshGestureFlag();
		loginFragment.startDeviceService();
		// Without a target activity, or with the gesture unlock one, the activity simply finishes;
		// there is no main-screen fallback.
		if ((loginFragment.activityName != null) && (!loginFragment.activityName.equals("GesturesPwdUnlockActivity")))
			JDApplication.getInstance().startActivityWithExtra(loginFragment.activity, loginFragment.activityName, loginFragment.keyArg, loginFragment.valueArg);
		// setResult precedes finish so the caller sees RESULT_OK on every path.
		loginFragment.activity.setResult(Activity.RESULT_OK);
		loginFragment.activity.finish();
	}
}
