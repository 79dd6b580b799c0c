/*
 * Countdown shown on Step3Activity after a successful bind. Each tick rewrites the status text
 * with the seconds left, and when time runs out the device list page opens through startPage.
 */
package com.jd.smart.activity.adddevice;

import android.content.Intent;
import android.os.CountDownTimer;
import android.text.Html;

import com.jd.smart.activity.MainFragmentActivity;

class BindCountdownTimer extends CountDownTimer {

    final Step3Activity activity;

    BindCountdownTimer(Step3Activity step3Activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        activity = step3Activity;

    }

    @Override
    public void onFinish() {
        Intent i = new Intent(activity, MainFragmentActivity.class);
        activity.startPage(i);
    }

    @Override
    public void onTick(long millisUntilFinished) {

        // Integer division truncates, so 4500 ms left shows as 4 seconds.
        activity.statusView.setText(Html.fromHtml("*" + activity.deviceName + "绑定成功,<br/><font color='#00b22d'>" + millisUntilFinished / 1000 + "</font>秒后跳转设备列表，快去查看吧！"));

    }
}
