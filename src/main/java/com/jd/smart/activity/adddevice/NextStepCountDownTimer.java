package com.jd.smart.activity.adddevice;

import android.os.CountDownTimer;

/** The first help page may be left only after 3 s: the button counts down and is then enabled. */
class NextStepCountDownTimer extends CountDownTimer {
    final AddDeviceActivity activity;

    NextStepCountDownTimer(AddDeviceActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        activity.nextButton.setText("下一步(" + ((millisUntilFinished + 999) / 1000) + ")");
    }

    @Override
    public void onFinish() {
        activity.nextButton.setText("下一步");
        activity.nextButton.setEnabled(true);
    }
}
