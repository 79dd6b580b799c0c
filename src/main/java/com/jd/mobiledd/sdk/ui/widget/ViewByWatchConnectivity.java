package com.jd.mobiledd.sdk.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The banner at the top of the SDK's screens that shows while the phone has no network.
 */
public class ViewByWatchConnectivity extends LinearLayout {

    public ViewByWatchConnectivity(Context context) {
        this(context, null);
    }

    public ViewByWatchConnectivity(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        TextView text = new TextView(context);
        text.setText("当前网络不可用，请检查网络设置");
        addView(text);
    }
}
