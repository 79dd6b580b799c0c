/*
 * Formats the label for a touch position on the sports chart. It passes the chart view the unit
 * that the item returns for its current displayModel, so labels change with the display model.
 */
package com.jd.smart.fragment.health;

import com.jd.smart.view.SportsCommonView;
import com.jd.smart.view.TouchView;

class SportsChartProvider implements TouchView.PositionChangeListener {
    final SportsCommonView view;
    final SportsCommonFragmentItem item;

    SportsChartProvider(SportsCommonFragmentItem item, SportsCommonView view) {
        this.item = item;
        this.view = view;
    }

    @Override // com.jd.smart.view.TouchView.PositionChangeListener
    public String[] formatPosition(float position) {
        return this.view.formatPosition(position, this.item.getUnit(this.item.displayModel));
    }
}
