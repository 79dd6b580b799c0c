/*
 * Shows a full-screen guide image and closes when it is tapped. The image view is built in code
 * once the layout is set, because the bitmap comes from BitmapUtils rather than the layout. The
 * screen registers with the SDK wrapper when its content changes, reports page state on resume and
 * on pause, and cancels the pending notification on resume.
 */
package com.jd.mobiledd.sdk.foreground.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jd.mobiledd.sdk.JdImSdkWrapper;
import com.jd.mobiledd.sdk.core.Notifier;
import com.jd.mobiledd.sdk.foreground.ForegroundAppSetting;
import com.jd.mobiledd.sdk.utils.BitmapUtils;
import com.jd.smart.R;

public class OpGuideActivity extends BaseActivity implements View.OnClickListener {

    private ImageView guide;

    private boolean shouldPlayingSound = true;

    private FrameLayout fra;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The image added on top is not clickable by default, so taps fall through to the
            // frame and close the guide.
            case R.id.fra:
                finish();
                break;
        }

    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        JdImSdkWrapper.getInst().addActivity(this);
        fra = (FrameLayout) findViewById(R.id.fra);
        fra.setOnClickListener(this);

        ImageView image = new ImageView(this);
        // MATCH_PARENT combined with FIT_XY stretches the bitmap to fill the whole frame, ignoring
        // its aspect ratio.
        image.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        image.setImageBitmap(BitmapUtils.getGuideBitmap(this));
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        fra.addView(image);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide_layout);
    }

    @Override
    protected void onDestroy() {
        // Pairs with addActivity in onContentChanged.
        JdImSdkWrapper.getInst().removeActivity(this);
        super.onDestroy();
    }

    @Override
    public void onNetOn() {
    }

    @Override
    public void onNetoff() {
    }

    @Override
    protected void onPause() {
        // Exceptions from the page-state report are ignored so super.onPause still runs.
        try {
            shouldPlayingSound = false;
            ForegroundAppSetting.getInstance()
                    .getServiceManager().notifyPageState(47);
        } catch (Exception e) {
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        shouldPlayingSound = true;
        ForegroundAppSetting.getInstance()
                .getServiceManager().notifyPageState(46);
        new Notifier(this).cancelNotification();
        super.onResume();
    }
}
