/*
 * Supplies axis labels to a TouchView. Each position is formatted by the SportsCommonView with the
 * unit the fragment returns for its current displayMode, so labels follow whichever mode is active
 * at the time of the call.
 */
package com.jd.smart.fragment.health;

import com.jd.smart.view.SportsCommonView;
import com.jd.smart.view.TouchView;

class SportsAxisLabelProvider implements TouchView.PositionChangeListener {

    final SportsCommonView commonView;
    final TreadmillItemChartItemFragment itemFragment;

    SportsAxisLabelProvider(TreadmillItemChartItemFragment f, SportsCommonView cv) {
        this.itemFragment = f;
        this.commonView = cv;
    }

    @Override
    public String[] formatPosition(float value) {
        return commonView.formatPosition(value, itemFragment.getUnit(itemFragment.displayMode));
    }
}
