/*
 * Wheel adapter over a string array for LongSiteSettingActivity that left-aligns each item with 80
 * pixels of left padding and 10 above and below.
 */
package com.jd.smart.activity;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.jd.smart.adapter.AbstractWheelAdapter;

class LeftAlignedSiteAdapter extends AbstractWheelAdapter<String>{

    final LongSiteSettingActivity longSiteSettingActivity;

    LeftAlignedSiteAdapter(LongSiteSettingActivity longSiteSettingActivity1, Context context, String[] asString) {
        super(context, asString);
        longSiteSettingActivity = longSiteSettingActivity1;
    }

    @Override
    protected void configureTextView(TextView view) {
        // The base styling runs first, so the gravity and padding set here override it.
        super.configureTextView(view);
        view.setGravity(Gravity.LEFT);
        view.setPadding(80, 10, 0, 10);
    }
}
