/*
 * Wheel adapter over a string array that, after the base text setup runs, right-aligns each item's
 * text with 80 px of right padding and 10 px above and below.
 */
package com.jd.smart.activity.msg_center;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.jd.smart.adapter.AbstractWheelAdapter;

class MsgNoticeRightAdapter extends AbstractWheelAdapter<String> {

    final MsgNoticeActivity activity;

    MsgNoticeRightAdapter(MsgNoticeActivity activity, Context context, String[] items) {
        super(context, items);
        this.activity = activity;
    }
 
    @Override
    protected void configureTextView(TextView view) {
        super.configureTextView(view);
        view.setGravity(Gravity.RIGHT);
        view.setPadding(0, 10, 80, 10);
    }
}
