/*
 * Handles the request for a registration SMS code for RegisterActivity. On success it starts a
 * countdown for the allowed wait and recolors the register button. On error or failure it resets
 * the get-code button's text and background, allows a new code request, cancels any running
 * countdown and shows the message.
 */
package com.jd.smart.activity;

import android.graphics.Color;
import android.widget.Toast;

import com.jd.smart.R;

import jd.wjlogin_sdk.common.listener.OnGetMessagePwdExpireTimeCallback;
import jd.wjlogin_sdk.model.FailResult;

class RegisterSmsCallback implements OnGetMessagePwdExpireTimeCallback {
    final RegisterActivity activity;
    RegisterSmsCallback(RegisterActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onError(String msg) {
        // A duration of 0 is Toast.LENGTH_SHORT.
        Toast.makeText(activity, msg, 0).show();
        activity.getCodeButton.setText("重新获取");
        activity.getCodeButton.setBackgroundResource(R.drawable.register_btn_corner);
        activity.canRequestCode = true;
        if (activity.countDownTimer != null) {
            activity.countDownTimer.cancel();
        }
    }

    @Override
    public void onFail(FailResult result) {
        String msg = result.getMessage();
        activity.getCodeButton.setText("重新获取");
        activity.getCodeButton.setBackgroundResource(R.drawable.register_btn_corner);
        activity.canRequestCode = true;
        if (activity.countDownTimer != null) {
            activity.countDownTimer.cancel();
        }
        // Reply code 23 adds the remaining wait from getDwLimitTime, in seconds, to the message.
        if (result.getReplyCode() == 23) {
            Toast.makeText(activity, msg + "请等待" + result.getDwLimitTime()
                    + "秒", 0).show();
        } else {
            Toast.makeText(activity, msg, 0).show();
        }
    }

    @Override
    public void onSuccess(int timeLimit) {
        // Times are in milliseconds and include one extra second. A limit of 60 seconds gives
        // 61000 ms, counted in 1000 ms steps.
        activity.countDownTimer = activity.new CodeCountDownTimer(
                (1000 + timeLimit * 1000), 1000);
        activity.countDownTimer.start();
        activity.registerButton.setBackgroundColor(Color
                .parseColor("#e43a3d"));
    }
}
