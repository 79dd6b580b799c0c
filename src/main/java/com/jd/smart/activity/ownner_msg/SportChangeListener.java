package com.jd.smart.activity.ownner_msg;

import com.jd.smart.view.RulerSportView;

class SportChangeListener implements RulerSportView.OnSportSliderChangedListener {
    final RulerSetupRunnable parent;

    SportChangeListener(RulerSetupRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void onSliderChanged(int index) {
        // The step ruler reports the step count at its position, which is shown as-is.
        parent.activity.valueView.setText(String.valueOf(index));
        parent.activity.currentValue = String.valueOf(index);
    }
}
