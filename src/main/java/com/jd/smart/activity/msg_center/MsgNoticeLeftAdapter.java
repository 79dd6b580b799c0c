/*
 * Wheel adapter over a string array that, after the base text setup runs, left-aligns each item's
 * text with 80 px of left padding and 10 px above and below.
 */
package com.jd.smart.activity.msg_center;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.jd.smart.adapter.AbstractWheelAdapter;

class MsgNoticeLeftAdapter extends AbstractWheelAdapter<String> {

    final MsgNoticeActivity activity;

    MsgNoticeLeftAdapter(MsgNoticeActivity activity, Context context, String[] items) {
        super(context, items);
        this.activity = activity;
    }
 
    @Override
    protected void configureTextView(TextView view) {
        super.configureTextView(view);
        view.setGravity(Gravity.LEFT);
        view.setPadding(80, 10, 0, 10);
    }
}
