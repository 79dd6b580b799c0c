package com.jd.smart.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.jd.smart.JDApplication;
import com.jd.smart.R;
import com.jd.smart.utils.PreferenceUtil;
import com.jd.smart.utils.deviceSocket.DeviceService;
import com.weltetia.cloud.jbox.utils.MobJaAgentProxy;

import jd.wjlogin_sdk.common.WJLoginHelper;
import jd.wjlogin_sdk.common.listener.OnCommonCallback;
import jd.wjlogin_sdk.model.FailResult;

import org.json.JSONObject;

/**
 * Registration result on the register page: a refusal shows its message; success keeps the new
 * user (the phone as user name, A2 and pin), tells the main screen, opens the device status
 * service as a login does, and after "注册成功" goes there.
 */
class FragmentRegisterCallback implements OnCommonCallback {
	final RegisterFragment fragment;

	FragmentRegisterCallback(RegisterFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onError(String error) {
		String msg = error;
		try {
			msg = new JSONObject(error).optString("errMsg", error);
		} catch (Exception e) {
			// not JSON: shown as it is
		}
		Toast.makeText(fragment.activity, msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onFail(FailResult failResult) {
		Toast.makeText(fragment.activity, failResult.getMessage(), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onSuccess() {
		MobJaAgentProxy.onEvent(fragment.activity, "Click_Registration_Success");
		WJLoginHelper helper = new WJLoginHelper(fragment.activity, JDApplication.getClientInfo());
		helper.SetDevleop(false);
		PreferenceUtil.putValue(fragment.activity, "pref_user", "user_name", fragment.phoneEdit.getText().toString().trim());
		PreferenceUtil.putValue(fragment.activity, "pref_user", "A2", helper.getA2());
		PreferenceUtil.putValue(fragment.activity, "pref_user", "pin", helper.getPin());
		MainFragmentActivity.onUserLoggedIn();
		Intent service = new Intent(fragment.activity, DeviceService.class);
		service.setAction("open_service");
		fragment.activity.startService(service);
		final PromptDialog promptDialog = new PromptDialog(fragment.activity, R.style.jdPromptDialog);
		promptDialog.title = "注册成功";
		promptDialog.show();
		promptDialog.setCancelVisibility(View.GONE);
		promptDialog.setConfirmListener(new View.OnClickListener() {
			public void onClick(View v) {
				promptDialog.dismiss();
				fragment.openMainScreen();
			}
		});
	}
}
