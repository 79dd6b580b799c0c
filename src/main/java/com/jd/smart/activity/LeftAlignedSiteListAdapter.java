/*
 * Wheel adapter for LongSiteSettingActivity's string list that puts each item's text on the left,
 * inset 80 pixels from the left edge.
 */
package com.jd.smart.activity;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.jd.smart.adapter.AbstractWheelAdapter;

class LeftAlignedSiteListAdapter extends AbstractWheelAdapter<String>{

    final LongSiteSettingActivity longSiteSettingActivity;

    LeftAlignedSiteListAdapter(LongSiteSettingActivity longSiteSettingActivity1, Context context, String[] asString) {
        super(context, asString);
        longSiteSettingActivity = longSiteSettingActivity1;
    }

    @Override
    protected void configureTextView(TextView view) {
        // Calling super first lets the left gravity and padding below replace whatever the base
        // class set.
        super.configureTextView(view);
        view.setGravity(Gravity.LEFT);
        view.setPadding(80, 10, 0, 10);
    }
}
