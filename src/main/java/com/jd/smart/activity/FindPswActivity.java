package com.jd.smart.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jd.smart.JDApplication;
import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.utils.PreferenceUtil;

import jd.wjlogin_sdk.common.WJLoginHelper;
import jd.wjlogin_sdk.common.listener.OnCommonCallback;
import jd.wjlogin_sdk.common.listener.OnGetMessageCodeCallback;
import jd.wjlogin_sdk.model.FailResult;
import jd.wjlogin_sdk.util.MD5;

import org.json.JSONObject;

/**
 * Finding the password: the account's phone gets an SMS check code; with the code checked the
 * user sets a new password (6 to 20 characters), and the login page then offers the phone.
 */
public class FindPswActivity extends JDBaseActivity implements View.OnClickListener {
	EditText phoneEdit;
	EditText codeEdit;
	EditText passwordEdit;
	TextView getCodeView;
	WJLoginHelper loginHelper;
	CountDownTimer countDownTimer;
	boolean canRequestCode = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_psw);
		findViewById(R.id.iv_left).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.account_find_psw_title);
		phoneEdit = (EditText) findViewById(R.id.et_phone);
		codeEdit = (EditText) findViewById(R.id.et_code);
		passwordEdit = (EditText) findViewById(R.id.et_new_psw);
		getCodeView = (TextView) findViewById(R.id.get_code);
		getCodeView.setOnClickListener(this);
		findViewById(R.id.button_reset).setOnClickListener(this);
		loginHelper = new WJLoginHelper(this, JDApplication.getClientInfo());
		loginHelper.SetDevleop(false);
	}

	static String errMsg(String error) {
		try {
			return new JSONObject(error).optString("errMsg", error);
		} catch (Exception e) {
			return error;
		}
	}

	void toast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The phone must have 11 digits; the message names what is wrong.
	 */
	String checkPhone() {
		String phone = phoneEdit.getText().toString().trim();
		if (phone.length() == 0) {
			toast("请输入手机号码");
			return null;
		}
		if (!phone.matches("[0-9]{11}")) {
			toast("您输入的号码有误，请检查后重新输入。");
			return null;
		}
		return phone;
	}

	void startCountDown(int seconds) {
		canRequestCode = false;
		countDownTimer = new CountDownTimer(seconds * 1000L, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				getCodeView.setText("重新获取（" + (millisUntilFinished / 1000) + "s）");
			}

			@Override
			public void onFinish() {
				getCodeView.setText("重新获取");
				canRequestCode = true;
			}
		}.start();
	}

	void requestCode() {
		String phone = checkPhone();
		if (phone == null || !canRequestCode)
			return;
		showLoading(this);
		loginHelper.getMessageCode(phone, new OnGetMessageCodeCallback() {
			public void onSuccess(int timeLimit) {
				hideLoading(FindPswActivity.this);
				toast("验证码已发送");
				startCountDown(timeLimit);
			}

			public void onError(String error) {
				hideLoading(FindPswActivity.this);
				toast(errMsg(error));
			}

			public void onFail(FailResult failResult) {
				hideLoading(FindPswActivity.this);
				if (failResult.getReplyCode() == 23)
					toast(failResult.getMessage() + "请等待" + failResult.getDwLimitTime() + "秒");
				else
					toast(failResult.getMessage());
			}
		});
	}

	/**
	 * Checks the SMS code, then sets the new password (trimmed, as the login page trims it; sent as
	 * its MD5).
	 */
	void resetPassword() {
		final String phone = checkPhone();
		if (phone == null)
			return;
		String code = codeEdit.getText().toString().trim();
		if (TextUtils.isEmpty(code)) {
			toast("请输入短信验证码");
			return;
		}
		final String password = passwordEdit.getText().toString().trim();
		if (password.length() == 0) {
			toast("密码不能为空");
			return;
		}
		if (password.length() < 6 || password.length() > 20) {
			toast("密码长度应为6-20位");
			return;
		}
		showLoading(this);
		loginHelper.checkMessageCode(phone, code, new StepCallback() {
			public void onSuccess() {
				loginHelper.setLoginPassword(phone, MD5.encrypt32(password), new StepCallback() {
					public void onSuccess() {
						hideLoading(FindPswActivity.this);
						PreferenceUtil.putValue(FindPswActivity.this, "pref_user", "user_name", phone);
						toast("密码重置成功，请重新登录");
						finish();
					}
				});
			}
		});
	}

	/**
	 * A step of the reset: errors and refusals end it with their message.
	 */
	abstract class StepCallback implements OnCommonCallback {
		public void onError(String error) {
			hideLoading(FindPswActivity.this);
			toast(errMsg(error));
		}

		public void onFail(FailResult failResult) {
			hideLoading(FindPswActivity.this);
			toast(failResult.getMessage());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left:
			finishWithAnimation();
			break;
		case R.id.get_code:
			requestCode();
			break;
		case R.id.button_reset:
			resetPassword();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		if (countDownTimer != null)
			countDownTimer.cancel();
		super.onDestroy();
	}
}
