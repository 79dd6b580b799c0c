package com.jd.smart.activity.adddevice;

/** Disables the next button while the first help page counts down. */
class NextButtonRunnable implements Runnable {
    final AddDeviceActivity activity;

    NextButtonRunnable(AddDeviceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.nextButton.setEnabled(false);
    }
}
