/*
 * Handles a common login SDK callback that completes a login for LoginFragment. Errors toast
 * errMsg from their JSON payload, and failures toast a non-empty message. Success stores the
 * account's pin as both user_name and pin, together with A2. It then runs the post-login steps and
 * finishes the activity with RESULT_OK.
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
import jd.wjlogin_sdk.common.listener.OnCommonCallback;
import jd.wjlogin_sdk.model.FailResult;

import org.json.JSONObject;

class LoginCommonCallback implements OnCommonCallback {
	final LoginFragment loginFragment;

	LoginCommonCallback(LoginFragment fragment) {
		loginFragment = fragment;
	}

	public void onError(String error) {
		JdLog.logAndPersist(loginFragment.className, "OnCommonCallback --> onError() --> error = " + error);
		try {
			// An error string that is not JSON is only logged, with no toast.
			JSONObject localJSONObject = new JSONObject(error);
			String str = localJSONObject.optString("errMsg");
			CustomerToast.makeText(loginFragment.activity, str, Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			JdLog.logThrowable(e);
		}
	}

	public void onFail(FailResult failResult) {
		JdLog.logAndPersist(loginFragment.className, "OnCommonCallback --> onFail()");
		String str = failResult.getMessage();
		// A null or empty message shows nothing. Unlike LoginCallback, no loading indicator is
		// hidden on any path.
		if (!TextUtils.isEmpty(str)) {
			CustomerToast.makeText(loginFragment.activity, str, Toast.LENGTH_SHORT).show();
		}
	}

	public void onSuccess() {
		JdLog.logAndPersist(loginFragment.className, "OnCommonCallback --> onSuccess()");
		WJLoginHelper localWJLoginHelper = new WJLoginHelper(loginFragment.activity, JDApplication.getClientInfo());
		localWJLoginHelper.SetDevleop(false);
		PreferenceUtil.putValue(loginFragment.activity, "pref_user", "user_name", localWJLoginHelper.getPin());
		PreferenceUtil.putValue(loginFragment.activity, "pref_user", "A2", localWJLoginHelper.getA2());
		PreferenceUtil.putValue(loginFragment.activity, "pref_user", "pin", localWJLoginHelper.getPin());
		MainFragmentActivity.onUserLoggedIn();
		loginFragment.refreshGestureFlag();
		loginFragment.startDeviceService();
		// With no target activity, or the gesture unlock one, nothing is started and the activity
		// just finishes. Unlike LoginCallback, there is no goToMainActivity fallback here.
		if ((loginFragment.activityName != null) && (!loginFragment.activityName.equals("GesturesPwdUnlockActivity")))
			JDApplication.getInstance().startActivityWithExtra(loginFragment.activity, loginFragment.activityName, loginFragment.keyArg, loginFragment.valueArg);
		loginFragment.activity.setResult(Activity.RESULT_OK);
		loginFragment.activity.finish();
	}
}
