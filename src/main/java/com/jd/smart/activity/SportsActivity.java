package com.jd.smart.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.jd.smart.adapter.HealthDeviceAdapter;
import com.jd.smart.config.ApiUrls;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.model.health.HealthDeviceModel;
import com.jd.smart.model.health.OwnerMsgModel;
import com.jd.smart.utils.SerializedPrefUtil;
import com.jd.smart.utils.ShareUrlBuilder;
import com.jd.smart.utils.bitmap.ShareDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * The sport band screen: the user's bands in a gallery, the selected band's steps ring and
 * history (SportsItemFragment), synced over BLE while the screen is open.
 */
public class SportsActivity extends HealthBaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    private LinearLayout mainLayout;
    Gallery deviceList;

    /** The owner's daily step goal (0 when no profile is stored). */
    public static int getStepsGoal(Context context) {
        return TreadmillActivity.getSportStepsGoal(context);
    }

    /** Stores a new height (metres) in the saved owner profile. */
    public static void updateHeight(Activity activity, String height) {
        OwnerMsgModel model = loadProfile(activity);
        model.setHeight(height);
        SerializedPrefUtil.putObject(activity, model, "owner_msg", "owner_profile");
    }

    /** Stores a new daily step goal in the saved owner profile. */
    public static void updateSteps(Activity activity, String steps) {
        OwnerMsgModel model = loadProfile(activity);
        model.setSport_steps_goal(steps);
        SerializedPrefUtil.putObject(activity, model, "owner_msg", "owner_profile");
    }

    private static OwnerMsgModel loadProfile(Context context) {
        OwnerMsgModel model = (OwnerMsgModel) SerializedPrefUtil.getObject(context, "owner_msg", "owner_profile");
        return model != null ? model : new OwnerMsgModel();
    }

    private void loadData() {
        Map<String, String> param = new HashMap<>();
        param.put("app_type", "sport");
        HttpUtils.post(ApiUrls.listUserHealthDeviceUrl, HttpUtils.buildParams(param), new SportsDeviceListCallback(this));
    }

    @Override
    protected void onDataUploaded() {
        refreshCurrent();
    }

    protected void initView() {
        super.initLogView();
        mainLayout = (LinearLayout) findViewById(R.id.ll_main);
        ImageView shareButton = (ImageView) findViewById(R.id.iv_right);
        shareButton.setImageResource(R.drawable.share_red);
        shareButton.setVisibility(View.VISIBLE);
        shareButton.setPadding(16, 5, 10, 5);
        shareButton.setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.sports);
        findViewById(R.id.iv_left).setOnClickListener(this);
        deviceList = (Gallery) findViewById(R.id.devicegallery);
        deviceList.setOnItemSelectedListener(this);
        deviceList.setCallbackDuringFling(false);
        deviceAdapter = new HealthDeviceAdapter(this, 0);
        deviceList.setAdapter(deviceAdapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_left:
                finish();
                startActivity(new Intent(this.activity, MainFragmentActivity.class));
                break;
            case R.id.iv_right:
                ShareDialog shareDialog = new ShareDialog(this, 20);
                shareDialog.setAnchorView(mainLayout);
                shareDialog.setDescription(ShareUrlBuilder.build(mainLayout));
                shareDialog.show();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_details);
        initView();
        loadData();
    }

    @Override
    protected void onDestroy() {
        handler.removeMessages(100);
        super.onDestroy();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        handler.removeMessages(100);
        handler.sendEmptyMessageDelayed(100, 500L);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /** Message 100: show the selected band's data and connect to it. */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100 && deviceList.getSelectedItemPosition() >= 0) {
                HealthDeviceModel model = deviceAdapter.getItem(deviceList.getSelectedItemPosition());
                switchFragment(model.deviceId);
                connectDevice(model.deviceId_ble);
            }
        }
    };
}
