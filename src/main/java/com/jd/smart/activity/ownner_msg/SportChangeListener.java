package com.jd.smart.activity.ownner_msg;

import com.jd.smart.view.RulerSportView;

class SportChangeListener implements RulerSportView.OnSportSliderChangedListener {
    final RulerSetupRunnable parent;

    SportChangeListener(RulerSetupRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void onSliderChanged(int index) {
        // The index is displayed as-is; nothing here maps it to the step value at that position.
        parent.activity.valueView.setText(String.valueOf(index));
    }
}
