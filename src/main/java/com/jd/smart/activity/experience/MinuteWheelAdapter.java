/*
 * Wheel adapter for the minute labels in LightUI's time picker, mirroring HourWheelAdapter with
 * left alignment and 80 pixels of left padding instead of right.
 */
package com.jd.smart.activity.experience;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.jd.smart.adapter.AbstractWheelAdapter;

class MinuteWheelAdapter extends AbstractWheelAdapter<String> {
    final LightUI lightUi;

    MinuteWheelAdapter(LightUI lightUi, Context context, String[] items) {
        super(context, items);
        this.lightUi = lightUi;
    }

    @Override
    protected void configureTextView(TextView textView) {
        super.configureTextView(textView);
        textView.setGravity(Gravity.LEFT);
        textView.setPadding(80, 10, 0, 10);
    }
}
