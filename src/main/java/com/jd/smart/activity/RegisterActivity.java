/*
 * Registers a new account by phone number and password through WJLoginHelper, and requests SMS
 * codes for that number. onCreate creates the helper before the two view-binding methods, which
 * must follow setContentView because they look up views. Button clicks validate input in a fixed
 * order and show a toast on the first failure. Only fully valid input reaches the helper, whose
 * replies go to RegisterCallback or GetCodeCallback. canRequestCode and the nested countdown timer
 * together gate repeated code requests, and onDestroy cancels the timer.
 */
package com.jd.smart.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ja.analytics.AnalyticsAgent;
import com.jd.smart.JDApplication;
import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;

import jd.wjlogin_sdk.common.WJLoginHelper;

public class RegisterActivity extends JDBaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private ImageView leftButton;
	private ImageView rightButton;
	EditText phoneEdit;
	private EditText passwordEdit;
	private TextView agreementView;
	private TextView titleView;
	private CheckBox protocolCheckBox;
	private ImageView editButton;
	Button registerButton;
	Button getCodeButton;
	private WJLoginHelper loginHelper;
	/**
	 * Started and cancelled only when non-null. Its callbacks rewrite getCodeButton and reopen
	 * canRequestCode.
	 */
	CodeCountDownTimer countDownTimer;
	/**
	 * Cleared when a code request passes the gate and set again only by the timer's onFinish, so
	 * at most one request runs per countdown.
	 */
	boolean canRequestCode = true;

	/**
	 * Binds the title bar: the left icon closes the screen, the right and edit icons are hidden,
	 * and the title is set.
	 */
	private void overrideEnterAnimation() {
		leftButton = (ImageView) findViewById(R.id.iv_left);
		leftButton.setOnClickListener(this);
		rightButton = (ImageView) findViewById(R.id.iv_right);
		rightButton.setVisibility(View.GONE);
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText(R.string.register_title);
		editButton = (ImageView) findViewById(R.id.iv_edit);
		editButton.setVisibility(View.GONE);
	}

	/**
	 * Binds the form controls. The protocol box starts checked, so registration is blocked only if
	 * the user unticks it.
	 */
	private void overrideExitAnimation() {
		agreementView = (TextView) findViewById(R.id.register_agreement);
		agreementView.setOnClickListener(this);
		phoneEdit = (EditText) findViewById(R.id.et_phone);
		passwordEdit = (EditText) findViewById(R.id.et_psw);
		getCodeButton = (Button) findViewById(R.id.get_psd);
		getCodeButton.setOnClickListener(this);
		registerButton = (Button) findViewById(R.id.btn_register);
		registerButton.setOnClickListener(this);
		protocolCheckBox = (CheckBox) findViewById(R.id.cb_protocol);
		protocolCheckBox.setChecked(true);
		protocolCheckBox.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.cb_protocol:
			if (isChecked) {
				protocolCheckBox.setChecked(true);
			} else {
				protocolCheckBox.setChecked(false);
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left:
			RegisterActivity.this.finish();
			break;
		case R.id.register_agreement:
			Intent registerIntent = new Intent(this,
					RegisterProtocolActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startPage(registerIntent);
			break;
		case R.id.btn_register:
			AnalyticsAgent.onEvent(RegisterActivity.this, "register_click");
			// Checks run in this order: agreement, phone presence, phone length under 11, blank
			// password after trimming, then password length under 6. Only the first failing check
			// shows a toast.
			if (!protocolCheckBox.isChecked()) {
				Toast.makeText(this, "请同意京东服务协议", Toast.LENGTH_SHORT)
						.show();
			} else if (phoneEdit.getText().toString().length() == 0) {
				Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
			} else if (phoneEdit.getText().toString().length() < 11) {
				Toast.makeText(this, "您输入的号码有误，请检查后重新输入。", Toast.LENGTH_SHORT)
						.show();
			} else {
				// The length test uses the untrimmed password, which is also what is sent. The
				// phone number is trimmed only when it is sent.
				String psw = passwordEdit.getText().toString();
				if (passwordEdit.getText().toString().trim().equals("")) {
					Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
				} else if (psw.length() < 6) {
					Toast.makeText(this, "密码不能小于六位数", Toast.LENGTH_SHORT).show();
				} else {
					loginHelper.registerByPhone(phoneEdit.getText().toString()
							.trim(), psw, new RegisterCallback(this));
				}
			}
			break;
		case R.id.get_psd:
			if (phoneEdit.getText().toString().length() == 0) {
				Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
			} else if (phoneEdit.getText().toString().length() < 11) {
				Toast.makeText(this, "您输入的号码有误，请检查后重新输入。", Toast.LENGTH_SHORT)
						.show();
			} else if (canRequestCode) {
				canRequestCode = false;
				if (countDownTimer != null) {
					countDownTimer.start();
				}
				getCodeButton
						.setBackgroundResource(R.drawable.register_btn_corner1);
				// The trimmed number is checked again here, so a number padded with spaces to
				// reach 11 characters is refused at this point.
				String phoneNumber = phoneEdit.getText().toString().trim();
				if (phoneNumber.length() == 0) {
					Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
					break;
				} else if (phoneNumber.length() < 11) {
					Toast.makeText(this, "您输入的号码有误，请检查后重新输入。",
							Toast.LENGTH_SHORT).show();
					break;
				}
				loginHelper.getMessagePassWord(phoneNumber,
						new GetCodeCallback(this));
			}
			break;
		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register1);
		// The helper exists before the views are bound, so every click handler can use it.
		loginHelper = new WJLoginHelper(this, JDApplication.getClientInfo());
		loginHelper.SetDevleop(false);
		overrideEnterAnimation();
		overrideExitAnimation();
	}

	@Override
	protected void onPause() {
		// Paired with onResume so the analytics agent sees each time the screen leaves and returns
		// to the foreground.
		AnalyticsAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		AnalyticsAgent.onResume(this);
		super.onResume();
	}

	/**
	 * Opens the main screen tagged with source "login", clearing activities above it if it is
	 * already in the stack, then closes this one.
	 */
	final void checkGestureLock() {
		Intent intent = new Intent(this, MainFragmentActivity.class).setFlags(
				Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("source",
				"login");
		startPage(intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		// Cancelling keeps the timer from calling back into the button of a destroyed activity.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		super.onDestroy();
	}

	class CodeCountDownTimer extends CountDownTimer {

		public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Restores the retry label and the normal background, then reopens the gate for
			// another request.
			getCodeButton.setText("重新获取");
			getCodeButton.setBackgroundResource(R.drawable.register_btn_corner);
			canRequestCode = true;
			countDownTimer.cancel();

		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Shows whole seconds minus one: with 59,400 ms left it shows 59 - 1 = 58.
			getCodeButton.setText("重新获取\n（"
					+ ((millisUntilFinished / 1000) - 1) + "s）");
		}

	}

}
