/*
 * Mirrors each height-ruler position into the owning detail page: it sets the displayed text and
 * currentValue to the same index.
 */
package com.jd.smart.activity.ownner_msg;

import com.jd.smart.view.RulerView;

class HeightChangeListener implements RulerView.OnSliderChangedListener {
    final RulerSetupRunnable parent;

    HeightChangeListener(RulerSetupRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void onSliderChanged(int index) {
        // The index is shown as-is because the height options list is "0" to "289", so an index
        // equals its centimetre value.
        parent.activity.valueView.setText(String.valueOf(index));
        parent.activity.currentValue = String.valueOf(index);
    }
}
