/*
 * Shows body-fat readings for the user's health devices, chosen from a gallery. Loading can first
 * show a one-button notice when the caller sets "showAlert", and then requests the device list for
 * app_type "physique". A gallery selection that stays put for 500 ms makes the handler switch to
 * that device's fragment and connect over BLE. The share icon captures a scroll screenshot, and an
 * upload refreshes the current view.
 */
package com.jd.smart.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.smart.R;
import com.jd.smart.model.health.HealthDeviceModel;
import com.jd.smart.adapter.HealthDeviceAdapter;
import com.jd.smart.config.ApiUrls;
import com.jd.smart.http.HttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class BodyFatActivity extends HealthBaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    ImageView rightIcon;

    Gallery deviceGallery;
    
    /**
     * The handler's switch uses this as a case label, so it must keep a constant initialiser.
     */
    public final int messageWhat = 100;
    Handler handler = new Handler(){

    	public void handleMessage(Message msg) {
    		switch (msg.what) {
			case messageWhat:
				// The selected position is taken when the delayed message runs, so it reflects the
				// latest choice. deviceAdapter is inherited.
				HealthDeviceModel selected = deviceAdapter.getItem(deviceGallery.getSelectedItemPosition());
				switchFragment(selected.deviceId);
				connectDevice(selected.deviceId_ble);
				break;

			default:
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
        // Clears any delayed selection message so the handler does not switch fragments or connect
        // once the activity is destroyed.
        handler.removeMessages(messageWhat);
        super.onDestroy();
    }

    /**
     * 初始化View
     */
    private void initViews() {
        // The base class's log view is set up before this screen's views.
        super.initLogView();

        rightIcon = (ImageView) findViewById(R.id.iv_right);
        rightIcon.setImageResource(R.drawable.share_red);
        rightIcon.setOnClickListener(this);
        rightIcon.setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.bodyfat);
        findViewById(R.id.iv_left).setOnClickListener(this);
        deviceGallery = (Gallery) findViewById(R.id.devicegallery);
        deviceGallery.setOnItemSelectedListener(this);
        // With this off, flinging through several devices fires one selection, for the item the
        // gallery stops on.
        deviceGallery.setCallbackDuringFling(false);

        deviceAdapter = new HealthDeviceAdapter(this, 1);
        deviceGallery.setAdapter(deviceAdapter);
    }

    /**
     * 读取数据
     */
    private void loadData() {
        // The notice is only shown when the launching intent sets "showAlert" to true; its cancel
        // button is hidden, so the confirm listener is the only way to close it. The device
        // request is sent whether or not the notice is shown.
        if (getIntent().getBooleanExtra("showAlert", false)) {
            PromptDialog dialog = new PromptDialog(this, R.style.jdPromptDialog);
            dialog.title = "温馨提示";
            dialog.message = "为了首次准确获得您的个人数据，请在“已连接”状态下重新上秤测量。";
            dialog.setConfirmListener(new BodyFatDismissListener(this,dialog));
            dialog.show();
            dialog.setConfirmText("知道了");
            dialog.setCancelVisibility(View.GONE);

        }
        requestData();
    }

    /**
     * 请求服务器数据
     */
    private void requestData() {
    	Map<String, String> paramsMap = new HashMap<>();
        // The device-list callback receives this activity and builds the gallery's contents from
        // the reply.
        paramsMap.put("app_type","physique");
        StringEntity string = HttpUtils.buildEntity(paramsMap);
        HttpUtils.post(ApiUrls.listUserHealthDeviceUrl,
		string, new BodyFatDeviceListHandler(this));
    	
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Debounces selection: removing first means each change restarts the 500 ms timer, and
        // only the final one in a burst is handled.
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
