package com.jd.smart.activity;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.jd.smart.adapter.AbstractWheelAdapter;

/**
 * The hour wheel of the alarm screen: hours aligned right, next to the minute wheel
 * (AlarmTextAdapter, aligned left), so the two read as one "HH MM" time.
 */
class AlarmHourAdapter extends AbstractWheelAdapter<String> {

    final AlarmSetActivity activity;

    AlarmHourAdapter(AlarmSetActivity owner, Context context, String[] items) {
        super(context, items);
        activity = owner;
    }

    @Override
    protected void configureTextView(TextView textView) {
        super.configureTextView(textView);
        textView.setGravity(Gravity.RIGHT);
        textView.setPadding(0, 10, 80, 10);
    }
}
