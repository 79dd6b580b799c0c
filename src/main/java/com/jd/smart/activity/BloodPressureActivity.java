/*
 * Shows blood-pressure readings for the user's health devices, which are picked from a gallery.
 * Opening the screen posts app_type "bloodPressure" to the device-list service, and the callback
 * is given this activity. Once the gallery has rested on a device for 500 ms, the handler switches
 * to that device's fragment and connects to it by its BLE id. The share icon captures a scroll
 * screenshot, and a finished upload refreshes the current view.
 */
package com.jd.smart.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jd.smart.R;
import com.jd.smart.model.health.HealthDeviceModel;
import com.jd.smart.adapter.HealthDeviceAdapter;
import com.jd.smart.config.ApiUrls;
import com.jd.smart.http.HttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class BloodPressureActivity extends HealthBaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    ImageView rightIcon;
    private LinearLayout mainLayout;

    Gallery deviceGallery;
    /**
     * This serves as a switch case label, so it must stay a constant initialised with a constant
     * expression.
     */
    public final int messageWhat = 100;
    Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case messageWhat:
                    // deviceAdapter comes from the base class. The position is read when the
                    // message runs, not when it was posted, so the device used is the one selected
                    // at that moment.
                    HealthDeviceModel selected = deviceAdapter.getItem(deviceGallery.getSelectedItemPosition());
                    switchFragment(selected.deviceId);
                    connectDevice(selected.deviceId_ble);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_details);
        initViews();
        loadData();
    }

    @Override
    protected void onDestroy() {
        // Drops a pending selection message so that no fragment switch or connection happens after
        // the activity is gone.
        handler.removeMessages(messageWhat);
        super.onDestroy();
    }


    /**
     * 初始化View
     */
    private void initViews() {
        rightIcon = (ImageView) findViewById(R.id.iv_right);
        rightIcon.setImageResource(R.drawable.share_red);
        rightIcon.setOnClickListener(this);
        rightIcon.setVisibility(View.VISIBLE);
        mainLayout = (LinearLayout) findViewById(R.id.ll_main);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.bloodpressure);
        findViewById(R.id.iv_left).setOnClickListener(this);
        deviceGallery = (Gallery) findViewById(R.id.devicegallery);
        deviceGallery.setOnItemSelectedListener(this);
        // With fling callbacks off, the gallery reports only the item it stops on, not each item
        // passed during a fling.
        deviceGallery.setCallbackDuringFling(false);

        deviceAdapter = new HealthDeviceAdapter(this, 1);
        deviceGallery.setAdapter(deviceAdapter);
    }

    /**
     * 读取数据
     */
    private void loadData() {
        requestData();
    }

    /**
     * 请求服务器数据
     */
    private void requestData() {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("app_type", "bloodPressure");
        StringEntity string = HttpUtils.buildEntity(paramsMap);
        HttpUtils.post(ApiUrls.listUserHealthDeviceUrl, string, new HealthDeviceListCallback(this));
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Removing before posting debounces the selection: each new selection restarts the 500 ms
        // wait, so only the last one in a quick series is acted on.
        handler.removeMessages(messageWhat);
        handler.sendEmptyMessageDelayed(messageWhat, 500);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.iv_right:
                captureScrollShot();
                break;
            default:
                break;
        }

    }

    @Override
    protected void onDataUploaded() {
        refreshCurrent();
    }
}
