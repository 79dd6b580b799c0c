/*
 * Receives the registration outcome from the login SDK for RegisterActivity. On success it logs
 * two analytics events. It then reads A2 and pin from a new WJLoginHelper and stores them with the
 * trimmed phone number in the "pref_user" preference. Finally it shows a success prompt whose
 * confirm button goes on to the gesture-lock check. Errors show the SDK's message as a toast.
 */
package com.jd.smart.activity;

import android.widget.Toast;

import com.jd.smart.JDApplication;
import com.jd.smart.R;
import com.jd.smart.utils.PreferenceUtil;
import com.weltetia.cloud.jbox.utils.MobJaAgentProxy;

import jd.wjlogin_sdk.common.WJLoginHelper;
import jd.wjlogin_sdk.common.listener.OnCommonCallback;
import jd.wjlogin_sdk.model.FailResult;

class RegisterCallback implements OnCommonCallback {
    final RegisterActivity activity;
    RegisterCallback(RegisterActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onError(String msg) {
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFail(FailResult failResult) {
        String msg = failResult.getMessage();
        // Only the listed reply codes show the failure message; any other code fails without
        // feedback.
        switch (failResult.getReplyCode()) {
        case 1:
        case 22:
        case 25:
        case 26:
        case 27:
        case 28:
        case 29:
        case 30:
            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            break;
        }
    }

    @Override
    public void onSuccess() {
        MobJaAgentProxy.onEvent(activity.activity, "JDweilink_201506253|64");
        WJLoginHelper wJLoginHelper = new WJLoginHelper(activity, JDApplication.getClientInfo());
        wJLoginHelper.SetDevleop(false);
        PreferenceUtil.putValue(activity, "pref_user", "user_name", activity.phoneEdit.getText().toString().trim());
        PreferenceUtil.putValue(activity, "pref_user", "A2", wJLoginHelper.getA2());
        PreferenceUtil.putValue(activity, "pref_user", "pin", wJLoginHelper.getPin());
        MobJaAgentProxy.onEvent(activity.activity, "Click_Registration_Success");
        PromptDialog promptDialog = new PromptDialog(activity.activity, R.style.jdPromptDialog);
        promptDialog.title = "注册成功";
        promptDialog.show();
        // 8 is View.GONE, which hides the cancel button. This call comes after show() because the
        // button view exists only once the dialog is created.
        promptDialog.setCancelVisibility(8);
        promptDialog.setConfirmListener(new RegisterSuccessDismissListener(this, promptDialog));
    }
}
