/*
 * Mirrors each weight-ruler position into the owning detail page. Both the displayed text and
 * currentValue become the index, which equals kilograms because the options are "0" to "289".
 */
package com.jd.smart.activity.ownner_msg;

import com.jd.smart.view.RulerView;

class WeightChangeListener implements RulerView.OnSliderChangedListener {
    final RulerSetupRunnable parent;

    WeightChangeListener(RulerSetupRunnable parent) {
        this.parent = parent;
    }


    @Override
    public void onSliderChanged(int index) {
        parent.activity.valueView.setText(String.valueOf(index));
        parent.activity.currentValue = String.valueOf(index);
    }
}
