/*
 * Wheel adapter over a string array for LongSiteSettingActivity that right-aligns each item with
 * 80 pixels of right padding and 10 above and below.
 */
package com.jd.smart.activity;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.jd.smart.adapter.AbstractWheelAdapter;

class RightAlignedSiteAdapter extends AbstractWheelAdapter<String> {

    final LongSiteSettingActivity longSiteSettingActivity;

    RightAlignedSiteAdapter(LongSiteSettingActivity longSiteSettingActivity1, Context context, String[] asString) {
        super(context, asString);
        longSiteSettingActivity = longSiteSettingActivity1;
    }

    @Override
    protected void configureTextView(TextView view) {
        // The base styling runs first, so the gravity and padding set here override it.
        super.configureTextView(view);
        view.setGravity(Gravity.RIGHT);
        view.setPadding(0, 10, 80, 10);

    }
}
