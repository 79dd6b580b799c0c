/*
 * A FrameLayout that inflates the loading layout into itself and keeps a reference to its image
 * view. All four constructors call initView, so every inflation path, from code or XML, ends up
 * with the same child.
 */
package com.jd.smart.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jd.smart.R;
import com.jd.smart.log.JdLog;

import java.util.ArrayList;

public class RoundLoadingView extends FrameLayout {

    private ImageView loadingImage;
    private ArrayList<Integer> imageIds = new ArrayList<Integer>();
    private ArrayList<Integer> delayList = new ArrayList<Integer>();

    public RoundLoadingView(Context context) {
        super(context);
        initView();
    }

    public RoundLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public RoundLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public RoundLoadingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {
        // Inflating with a null root ignores the layout params on the XML root; addView then gives
        // the child FrameLayout's default match_parent params.
        View v = View.inflate(getContext(), R.layout.view_loading, null);
        addView(v);
        // findViewById searches this view's own children, so it only finds the image after
        // addView.
        loadingImage = (ImageView) findViewById(R.id.iv_loading);
        JdLog.logDebug("RoundLoadingView", "init");
    }

}
