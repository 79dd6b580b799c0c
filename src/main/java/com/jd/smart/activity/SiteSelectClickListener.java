/*
 * Single-choice handler for LongSiteSettingActivity's duration views. It clears the selected state
 * of every view in durationViews, then selects the clicked view.
 */
package com.jd.smart.activity;

import android.view.View;

import java.util.Iterator;

class SiteSelectClickListener implements View.OnClickListener {
    final LongSiteSettingActivity longSiteSettingActivity;

    SiteSelectClickListener(LongSiteSettingActivity longSiteSettingActivity1) {
        longSiteSettingActivity = longSiteSettingActivity1;
    }

    @Override
    public void onClick(View view) {
        for (Iterator iterator = longSiteSettingActivity.durationViews.iterator(); iterator.hasNext(); ) {
            View view2 = (View) iterator.next();
            view2.setSelected(false);
        }
        view.setSelected(true);
        // Each clicked view's tag must be a String, or this cast throws ClassCastException.
        longSiteSettingActivity.selectedTag = (String) view.getTag();
    }
}
