/*
 * Wheel adapter for the hour labels in LightUI's time picker; it keeps the base text styling but
 * right-aligns each label with 80 pixels of right padding and 10 above and below.
 */
package com.jd.smart.activity.experience;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.jd.smart.adapter.AbstractWheelAdapter;

class HourWheelAdapter extends AbstractWheelAdapter<String> {
    final LightUI lightUi;

    HourWheelAdapter(LightUI lightUi, Context context, String[] items) {
        super(context, items);
        this.lightUi = lightUi;
    }

    @Override
    protected void configureTextView(TextView textView) {
        super.configureTextView(textView);
        textView.setGravity(Gravity.RIGHT);
        textView.setPadding(0, 10, 80, 10);
    }
}
