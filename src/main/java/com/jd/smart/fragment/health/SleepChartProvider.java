/*
 * Supplies the label strings shown for a touch position on the sleep chart by asking the
 * fragment's sleep view for the time label at that position.
 */
package com.jd.smart.fragment.health;

import com.jd.smart.view.TouchView;

class SleepChartProvider implements TouchView.PositionChangeListener {
    final SleepCommonFragmentItem fragment;

    SleepChartProvider(SleepCommonFragmentItem item) {
        this.fragment = item;
    }

    @Override // com.jd.smart.view.TouchView.PositionChangeListener
    public String[] formatPosition(float position) {
        return this.fragment.sleepView.getTimeLabelAt(position);
    }
}
