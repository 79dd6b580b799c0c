/*
 * Wheel adapter for the notice screen's string items. After the base styling, each item's text is
 * right-aligned, with 10 pixels of padding above and below and 80 on the right.
 */
package com.jd.smart.activity.msg_center;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.jd.smart.adapter.AbstractWheelAdapter;

class MsgNoticeAdapter extends AbstractWheelAdapter<String> {
    final MsgNoticeActivity activity;

    MsgNoticeAdapter(MsgNoticeActivity activity, Context context, String[] items) {
        super(context, items);
        this.activity = activity;
    }

    @Override
    protected void configureTextView(TextView textView) {
        super.configureTextView(textView);
        textView.setGravity(Gravity.RIGHT);
        textView.setPadding(0, 10, 80, 10);
    }
}
