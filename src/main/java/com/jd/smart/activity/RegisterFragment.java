/*
 * Fragment version of the phone registration form, which also links to password recovery and the
 * service agreement. onCreate builds the WJLoginHelper and asks it to delete its stored files, and
 * onCreateView binds the views, so the helper exists before any click. Clicks are validated in the
 * same order as the activity form. Valid input goes to the helper with FragmentRegisterCallback or
 * FragmentGetCodeCallback. canRequestCode and the nested countdown timer gate code requests, with
 * the timer showing its progress through setCodeButtonText. The fragment also watches the phone
 * field to show or hide its clear button.
 */
package com.jd.smart.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ja.analytics.AnalyticsAgent;
import com.jd.smart.JDApplication;
import com.jd.smart.JDBaseFragment;
import com.jd.smart.R;
import com.weltetia.cloud.jbox.utils.DisplayUtils;
import com.weltetia.cloud.jbox.utils.MobJaAgentProxy;

import jd.wjlogin_sdk.common.WJLoginHelper;

public class RegisterFragment extends JDBaseFragment implements
		View.OnClickListener, TextWatcher {
	EditText phoneEdit;
	private EditText passwordEdit;
	private TextView getCodeView;
	private TextView agreementView;
	Button registerButton;
	private CheckBox protocolCheckBox;
	WJLoginHelper loginHelper;
	CodeCountDownTimer countDownTimer;
	boolean canRequestCode = true;

	/**
	 * Opens the main screen tagged with source "login" and finishes the hosting activity, so
	 * pressing back does not return to the form.
	 */
	final void openMainScreen() {
		Intent intent = new Intent(activity, MainFragmentActivity.class)
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("source",
						"login");
		startPageForward(intent);
		activity.finish();
	}

	/**
	 * The colour follows the text just set. The bare retry label from onFinish turns red, while
	 * countdown text, which adds a line break and seconds, never equals that label and turns grey.
	 */
	public void setCodeButtonText(String text) {
		getCodeView.setText(text);
		getCodeView
				.setTextColor("重新获取".equals(getCodeView.getText()) ? Color
						.parseColor("#ff5c5c") : Color
						.parseColor("#d8d8d8"));
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	/**
	 * Keeps the clear button in step with the field, so passing an empty string hides it.
	 */
	public void setPhoneText(String text) {
		phoneEdit.setText(text);
		clearButton.setVisibility(TextUtils.isEmpty(phoneEdit.getText()) ? View.GONE
				: View.VISIBLE);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_agreement:
		case R.id.login_agreement:
			Intent registerIntent = new Intent(activity,
					RegisterProtocolActivity.class).setFlags(
					Intent.FLAG_ACTIVITY_CLEAR_TOP);

			startPageForward(registerIntent);
			break;
		case R.id.button_register:
			MobJaAgentProxy.onEvent(activity, "weilian_201607054|3");
			AnalyticsAgent.onEvent(activity, "register_click");
			// Same order as the activity form: agreement, phone presence and length, blank
			// password, then password length under 6.
			if (!protocolCheckBox.isChecked()) {
				Toast.makeText(activity, "请同意京东服务协议", Toast.LENGTH_SHORT)
						.show();
			} else if (phoneEdit.getText().toString().length() == 0) {
				Toast.makeText(activity, "请输入手机号码", Toast.LENGTH_SHORT).show();
			} else if (phoneEdit.getText().toString().length() < 11) {
				Toast.makeText(activity, "您输入的号码有误，请检查后重新输入。",
						Toast.LENGTH_SHORT).show();
			} else {
				String psw = passwordEdit.getText().toString();
				if (passwordEdit.getText().toString().trim().equals("")) {
					Toast.makeText(activity, "密码不能为空", Toast.LENGTH_SHORT)
							.show();
				} else if (psw.length() < 6) {
					Toast.makeText(activity, "密码不能小于六位数", Toast.LENGTH_SHORT)
							.show();
				} else {
					loginHelper.registerByPhone(phoneEdit.getText().toString()
							.trim(), psw, new FragmentRegisterCallback(this));
				}
			}
			break;
		case R.id.get_psd:
			if (phoneEdit.getText().toString().length() == 0) {
				Toast.makeText(activity, "请输入手机号码", Toast.LENGTH_SHORT).show();
			} else if (phoneEdit.getText().toString().length() < 11) {
				Toast.makeText(activity, "您输入的号码有误，请检查后重新输入",
						Toast.LENGTH_SHORT).show();
			} else if (canRequestCode) {
				String phoneNumber = phoneEdit.getText().toString().trim();
				// The trimmed number is checked before the button is held, so a refused number
				// leaves it usable.
				if (phoneNumber.length() == 0) {
					Toast.makeText(activity, "请输入手机号码", Toast.LENGTH_SHORT)
							.show();
					break;
				} else if (phoneNumber.length() < 11) {
					Toast.makeText(activity, "您输入的号码有误，请检查后重新输入。",
							Toast.LENGTH_SHORT).show();
					break;
				}
				// The gate closes only after the number passes, and it stays closed until the
				// timer's onFinish reopens it.
				canRequestCode = false;
				if (countDownTimer != null) {
					countDownTimer.start();
				}
				loginHelper.getMessagePassWord(phoneNumber,
						new FragmentGetCodeCallback(this));
			}
			break;
		case R.id.find_psw:
			MobJaAgentProxy.onEvent(activity, "JDweilink_201506253|65");
			Intent findPSWIntent = new Intent(activity, FindPswActivity.class)
					.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startPageForward(findPSWIntent);
			break;
		case R.id.bt_back:
			activity.finish();
			break;
		// Clears the phone field through setPhoneText, which also hides the clear button.
		case R.id.delete_txt:
			setPhoneText("");
			break;
		default:
			break;

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments are optional. Without them, both params and activityName keep their defaults.
		if (getArguments() != null) {
			mParam1 = getArguments().getString(ARG_PARAM1);
			mParam2 = getArguments().getString(ARG_PARAM2);
		}
		loginHelper = new WJLoginHelper(activity, JDApplication.getClientInfo());
		loginHelper.SetDevleop(false);
		// Runs on every creation of this fragment, before any view exists, and the outcome goes to
		// DeleteFilesCallback.
		loginHelper.deleteAllFiles(new DeleteFilesCallback(this));

		// A missing or empty activity_name leaves activityName unchanged.
		String tracker = getArguments() != null ? getArguments().getString("activity_name") : null;
		if (tracker != null && tracker.length() > 0) {
			activityName = tracker;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the layout parameters on the layout's root element are
		// not applied.
		View view = inflater.inflate(R.layout.fragment_register, null);
		phoneEdit = (EditText) view.findViewById(R.id.et_phone);
		passwordEdit = (EditText) view.findViewById(R.id.et_psw);
		getCodeView = (TextView) view.findViewById(R.id.get_psd);
		agreementView = (TextView) view.findViewById(R.id.register_agreement);
		agreementView.setOnClickListener(this);
		agreementView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		getCodeView.setOnClickListener(this);
		registerButton = (Button) view.findViewById(R.id.button_register);
		registerButton.setOnClickListener(this);
		protocolCheckBox = (CheckBox) view.findViewById(R.id.register_protocol);
		view.findViewById(R.id.bt_back).setOnClickListener(this);
		view.findViewById(R.id.find_psw).setOnClickListener(this);
		// The header image height is tied to screen width. On a display 1080 pixels wide it
		// becomes 633 pixels after truncation.
		view.findViewById(R.id.login_title_icon).getLayoutParams().height = (int) (DisplayUtils
				.getDisplayWidth() * 0.5866666666666667);
		clearButton = view.findViewById(R.id.delete_txt);
		clearButton.setOnClickListener(this);
		// Added last, after clearButton is bound, because onTextChanged dereferences clearButton.
		phoneEdit.addTextChangedListener(this);
		return view;
	}

	@Override
	public void onDestroy() {
		// Stops the timer so it no longer updates getCodeView after the fragment is gone.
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
			// Puts back the bare retry label, which setCodeButtonText colours red, and reopens the
			// gate.
			setCodeButtonText("重新获取");
			canRequestCode = true;
			countDownTimer.cancel();

		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Shows seconds left minus one, so 30,000 ms gives 29. This text never equals the bare
			// label, so it is drawn grey.
			setCodeButtonText("重新获取\n（" + ((millisUntilFinished / 1000) - 1)
					+ "s）");

		}

	}

	private View clearButton;

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Reads the field rather than s, so visibility follows the current text after every
		// change, including setText.
		if (TextUtils.isEmpty(phoneEdit.getText())) {
			clearButton.setVisibility(View.GONE);
		} else {
			clearButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Argument keys for the two optional string params read in onCreate.
	 */
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";

	private String mParam1;
	private String mParam2;
	private String activityName;

}
