/*
 * Shows blood-sugar readings for the user's health devices, which are chosen in a gallery. On
 * creation the screen asks the device-list service for app_type "bloodSugar" through a callback
 * that holds this activity. The handler turns a settled gallery selection into a fragment switch
 * plus a BLE connection. The share icon takes a scroll screenshot, and onDataUploaded refreshes
 * the visible data.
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

public class BloodSugarActivity extends HealthBaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    ImageView rightIcon;
    private LinearLayout mainLayout;

    /**
     * This is the case label in handleMessage, so it has to remain a compile-time constant.
     */
    public final int messageWhat = 100;

    Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case messageWhat:
                    // Reads the gallery position at handling time, so a selection made during the
                    // 500 ms delay is the one used. deviceAdapter is the base class's field.
                    HealthDeviceModel selected = deviceAdapter.getItem(deviceGallery.getSelectedItemPosition());
                    switchFragment(selected.deviceId);
                    connectDevice(selected.deviceId_ble);
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Declared after the handler, which causes no problem because the handler only reads it when a
     * message arrives.
     */
    Gallery deviceGallery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_details);
        initViews();
        loadData();
    }


    /**
     * 初始化View
     */
    private void initViews() {

        mainLayout = (LinearLayout) findViewById(R.id.ll_main);
        rightIcon = (ImageView) findViewById(R.id.iv_right);
        rightIcon.setImageResource(R.drawable.share_red);
        rightIcon.setOnClickListener(this);
        rightIcon.setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.bloodsugar);
        findViewById(R.id.iv_left).setOnClickListener(this);
        deviceGallery = (Gallery) findViewById(R.id.devicegallery);
        deviceGallery.setOnItemSelectedListener(this);
        // Turning off fling callbacks means only the item the gallery lands on triggers
        // onItemSelected.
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
        paramsMap.put("app_type", "bloodSugar");
        StringEntity string = HttpUtils.buildEntity(paramsMap);
        HttpUtils.post(ApiUrls.listUserHealthDeviceUrl, string, new BloodSugarDeviceListCallback(this));
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Each selection cancels the previous pending message before posting a new one, so rapid
        // scrolling leads to a single switch and connect, 500 ms after the last change.
        handler.removeMessages(messageWhat);
        handler.sendEmptyMessageDelayed(messageWhat, 500);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    protected void onDestroy() {
        // Removing the queued message keeps it from running against a destroyed activity.
        handler.removeMessages(messageWhat);
        super.onDestroy();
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
