/*
 * Feeds a fixed string array into a wheel widget, keeping the base adapter's item text setup but
 * left-aligning each item with a fixed indent.
 */
package com.jd.smart.activity;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.jd.smart.adapter.AbstractWheelAdapter;

class AlarmTextAdapter extends AbstractWheelAdapter<String> {

    final AlarmSetActivity activity;
    AlarmTextAdapter(AlarmSetActivity owner, Context context, String [] items) {
        super(context, items);
        activity = owner;
    }

    @Override
    protected void configureTextView(TextView textView) {
        super.configureTextView(textView);
        // This runs after the base configureTextView, so this gravity and padding replace whatever
        // the base set. The padding is in raw pixels: 80 on the left, 10 on top and bottom.
        textView.setGravity(Gravity.LEFT);
        textView.setPadding(80, 10, 0, 10);
    }

}
