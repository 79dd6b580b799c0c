/*
 * Countdown that drives BleScanActivity's searching state. Each tick clears isActive, hides the
 * not-found and idle search layouts, shows both searching layouts and writes the whole seconds
 * left into both countdown texts. On finish it disables scanning, cancels the scan timer, stops
 * the ring animation and resets the search views.
 */
package com.jd.smart.activity.ble;

import android.os.CountDownTimer;
import android.view.View;

class ScanCountDownTimer extends CountDownTimer {

    final BleScanActivity activity;

    ScanCountDownTimer(BleScanActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onFinish() {
        activity.setScanEnabled(false);
        activity.cancelScanTimer();
        activity.stopRingAnimation();
        activity.resetSearchViews();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        activity.isActive = false;
        activity.compassNotFoundText.setVisibility(View.GONE);
        activity.notFoundListText.setVisibility(View.GONE);

        activity.compassSearchLayout.setVisibility(View.GONE);
        activity.compassSearchingLayout.setVisibility(View.VISIBLE);

        activity.listSearchLayout.setVisibility(View.GONE);
        activity.listSearchingLayout.setVisibility(View.VISIBLE);

        // Integer division truncates, so 29999 ms left is shown as "29s".
        int remainSeconds = (int)(millisUntilFinished / 1000);
        String countdownText = remainSeconds + "s";

        activity.compassCountdownText.setText(countdownText);
        activity.listCountdownText.setText(countdownText);
    }
}
