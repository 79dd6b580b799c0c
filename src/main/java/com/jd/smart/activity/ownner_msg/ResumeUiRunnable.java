package com.jd.smart.activity.ownner_msg;

/**
 * Fills the detail page when it shows: the current value in the value view, then a fresh ruler
 * (RulerSetupRunnable) once the ruler's row is laid out.
 */
class ResumeUiRunnable implements Runnable {
    final OwnerDetail1Activity activity;

    ResumeUiRunnable(OwnerDetail1Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.valueView.setText(activity.currentValue);
        activity.rulerLayout.removeAllViews();
        activity.rulerLayout.post(new RulerSetupRunnable(activity));
    }
}
