package com.jd.smart.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.jd.smart.R;
import com.jd.smart.fragment.health.BloodPressureItemFragment;
import com.jd.smart.fragment.health.BloodSugarItemFragment;
import com.jd.smart.fragment.health.BodyfatItemFragment;
import com.jd.smart.fragment.health.HealthBaseFragment;
import com.jd.smart.fragment.health.SleepItemFragment;
import com.jd.smart.fragment.health.SportsItemFragment;
import com.jd.smart.fragment.health.TreadmillItemFragment;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.dev.DevDetailModel;
import com.jd.smart.model.health.HealthDeviceModel;
import com.jd.smart.utils.ShareUrlBuilder;
import com.jd.smart.utils.bitmap.ShareDialog;

/**
 * Detail screen of a health device with several data streams (a sport band with "sport" and
 * "sleep", ...): one tab per stream type, each showing that type's item fragment for the device.
 * HealthDetailsActivity.start opens it for devices with more than one stream type.
 */
public class SportsDetailsActivity extends HealthBaseActivity implements View.OnClickListener {

    private HealthDeviceModel deviceModel;
    private String productUuid;
    private String[] streamTypes;
    private TextView statusView;
    private LinearLayout tabsLayout;

    /** Shares a screenshot of the fragment's content, as the health screens' share button does. */
    public static void share(Fragment fragment, Activity activity) {
        if (fragment == null || fragment.getView() == null) {
            return;
        }
        try {
            ViewGroup rootVG = (ViewGroup) fragment.getView();
            PullToRefreshScrollView pullToRefreshSV = (PullToRefreshScrollView) rootVG.getChildAt(0);
            ScrollView scrollView = pullToRefreshSV.getRefreshableView();
            View shareView = scrollView.getChildAt(0);
            if (shareView != null) {
                ShareDialog dialog = new ShareDialog(activity, 20);
                dialog.setAnchorView(shareView);
                dialog.setDescription(ShareUrlBuilder.build(shareView));
                dialog.show();
            }
        } catch (Exception e) {
            JdLog.logThrowable(e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sports_details);
        DevDetailModel devdetailmodel = (DevDetailModel) getIntent().getSerializableExtra("devdetailmodel");
        streamTypes = devdetailmodel.getStream_type_list();
        productUuid = devdetailmodel.getProduct_uuid();

        deviceModel = new HealthDeviceModel();
        deviceModel.deviceId = devdetailmodel.getDevice_id();
        deviceModel.deviceId_ble = devdetailmodel.getDeviceId_ble();
        deviceModel.devicename = devdetailmodel.getDevice_name();
        deviceModel.feed_id = devdetailmodel.getFeed_id();
        deviceModel.img_url = devdetailmodel.getP_img_url();

        initViews();
        switchFragment(streamTypes[0]);
        setTitleBarBackground(R.color.titile_bar_bg);
    }

    private void initViews() {
        ((TextView) findViewById(R.id.tv_title)).setText("" + deviceModel.devicename);
        findViewById(R.id.iv_left).setOnClickListener(this);
        findViewById(R.id.iv_right).setOnClickListener(this);
        statusView = (TextView) findViewById(R.id.tv_status);
        statusView.setText("未连接");
        tabsLayout = (LinearLayout) findViewById(R.id.ll_tabs);
        for (final String type : streamTypes) {
            TextView tab = new TextView(this);
            tab.setTag(type);
            tab.setText(tabName(type));
            tab.setGravity(android.view.Gravity.CENTER);
            tab.setTextColor(getResources().getColorStateList(R.color.main_tab_text));
            tab.setPadding(0, 24, 0, 24);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchFragment(type);
                }
            });
            tabsLayout.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    private static String tabName(String type) {
        if ("sport".equals(type)) {
            return "运动";
        } else if ("sleep".equals(type)) {
            return "睡眠";
        } else if ("physique".equals(type)) {
            return "体脂";
        } else if ("bloodPressure".equals(type)) {
            return "血压";
        } else if ("bloodSugar".equals(type)) {
            return "血糖";
        } else if ("run".equals(type)) {
            return "跑步";
        }
        return type;
    }

    /** The fragment of one stream type; its tag is the type, its argument the device id. */
    @Override
    public Fragment createItemFragment(String type) {
        String deviceId = deviceModel.deviceId;
        HealthBaseFragment fragment = null;
        if ("sleep".equals(type)) {
            fragment = SleepItemFragment.newInstanceWithDevice(deviceId);
        } else if ("sport".equals(type)) {
            fragment = SportsItemFragment.newInstance(deviceId);
        } else if ("physique".equals(type)) {
            fragment = BodyfatItemFragment.newInstance(deviceId);
        } else if ("bloodPressure".equals(type)) {
            fragment = BloodPressureItemFragment.newInstance(deviceId);
        } else if ("bloodSugar".equals(type)) {
            fragment = BloodSugarItemFragment.newInstance(deviceId);
        } else if ("run".equals(type)) {
            fragment = TreadmillItemFragment.newInstance(deviceId);
        }
        return fragment;
    }

    @Override
    public void switchFragment(String tag) {
        if (isFinishing() || TextUtils.equals(currentTag, tag)) {
            return;
        }
        if (null != currentTag) {
            detachFragment(findOrCreateItemFragment(currentTag));
        }
        addFragment(R.id.container, findOrCreateItemFragment(tag), tag);
        currentTag = tag;
        commitTransaction();
        for (int i = 0; i < tabsLayout.getChildCount(); i++) {
            View tab = tabsLayout.getChildAt(i);
            tab.setSelected(tag.equals(tab.getTag()));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            if (resultCode == 102) {
                finish();
            } else if (resultCode == 111 && data != null) {
                deviceModel.devicename = data.getStringExtra("rename");
                ((TextView) findViewById(R.id.tv_title)).setText("" + deviceModel.devicename);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.iv_right: {
                // The band's own settings page: name, its functions (alarms, reminders) and about.
                // It answers 111 with "rename" and 102 after an unbind, as read in onActivityResult.
                Intent intent = new Intent(activity, HealthDeviceSettingActivity.class);
                intent.putExtra("feed_id", deviceModel.feed_id);
                intent.putExtra("device_name", deviceModel.devicename);
                intent.putExtra("product_uuid", productUuid);
                intent.putExtra("isSports", java.util.Arrays.asList(streamTypes).contains("sport"));
                startPageForResult(intent, 100);
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void showConnectionStatus(String deviceId, String toastMsg, String upgradeUrl) {
        if (!TextUtils.isEmpty(deviceId)) {
            statusView.setText(toastMsg);
            HealthBaseFragment fragment = (HealthBaseFragment) fragmentManager.findFragmentByTag(currentTag);
            if (null != fragment) {
                fragment.setAction(upgradeUrl);
            }
        }
    }

    @Override
    protected void onDataUploaded() {
        refreshCurrent();
    }
}
