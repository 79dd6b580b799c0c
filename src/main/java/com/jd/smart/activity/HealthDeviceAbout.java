/*
 * Shows a device information page with one row whose label and value are set in code and whose
 * arrow is hidden, plus a title and a back button handled by HealthDeviceAboutClickListener.
 */
package com.jd.smart.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;

public class HealthDeviceAbout extends JDBaseActivity {

    private TextView batteryView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_healthdev_about);

        batteryView = (TextView) findViewById(R.id.txt_2);
        // The value is a fixed string and is not read from the device.
        batteryView.setText("80%");
        ((TextView) findViewById(R.id.txt_1)).setText("剩余电量");
        findViewById(R.id.arrow).setVisibility(View.GONE);

        findViewById(R.id.iv_left).setOnClickListener(new HealthDeviceAboutClickListener(this));
        ((TextView) findViewById(R.id.tv_title)).setText("关于设备");
    }
}
