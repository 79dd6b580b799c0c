/*
 * Wheel adapter over a string array that keeps the base text view setup and then adds fixed
 * padding: 10 pixels top and bottom, and 80 on the right.
 */
package com.jd.smart.activity.scene;

import android.content.Context;
import android.widget.TextView;

import com.jd.smart.adapter.AbstractWheelAdapter;

class PaddedStringAdapter extends AbstractWheelAdapter<String> {
    final SceneAddTaskUI_old activity;
    PaddedStringAdapter(SceneAddTaskUI_old scenesatui, Context context, String[] as) {
        super(context ,as);
        activity = scenesatui;
    }

    @Override
    protected void configureTextView(TextView tv) {
        super.configureTextView(tv);
        tv.setPadding(0, 10, 80, 10);
    }
}
