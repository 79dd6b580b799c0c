/*
 * Shows one health device's data page. start checks the device's stream types and launches either
 * this screen or SportsDetailsActivity. onCreate turns the passed DevDetailModel into a
 * HealthDeviceModel, builds the title bar and shows one item fragment tagged with the device id;
 * createItemFragment picks its class from the first stream type. showConnectionStatus writes the
 * status label and passes the upgrade URL to that same fragment. The settings button opens
 * DeviceSettingActivity with request code 100, and onActivityResult either closes this screen or
 * applies a new device name.
 */
package com.jd.smart.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.jd.smart.JDApplication;
import com.jd.smart.R;
import com.jd.smart.log.JdLog;
import com.jd.smart.fragment.health.BloodPressureItemFragment;
import com.jd.smart.fragment.health.BloodSugarItemFragment;
import com.jd.smart.fragment.health.BodyfatItemFragment;
import com.jd.smart.fragment.health.HealthBaseFragment;
import com.jd.smart.fragment.health.OwnerMsgChecker;
import com.jd.smart.fragment.health.SleepItemFragment;
import com.jd.smart.fragment.health.SportsItemFragment;
import com.jd.smart.fragment.health.TreadmillItemFragment;
import com.jd.smart.model.dev.DevDetailModel;
import com.jd.smart.model.health.HealthDeviceModel;
import com.jd.smart.view.CustomerToast;
import com.weltetia.cloud.jbox.utils.MobJaAgentProxy;

import java.util.Arrays;
import java.util.List;

public class HealthDetailsActivity extends HealthBaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    private View mainLayout;

    TextView statusView;
    TextView numberView;
    private String productUuid;
    private String productId;
    /**
     * The stream types this screen can show. start rejects a device if any of its types is not
     * listed here, and createItemFragment has one branch for each entry.
     */
    public static final List<String> supportedTypes = Arrays.asList("sleep", "sport", "physique", "bloodPressure", "bloodSugar", "run");

    /**
     * Shows a toast and returns without launching when the stream type list is null or empty, or
     * when it holds any type not in supportedTypes.
     */
    public static void start(Activity activity, DevDetailModel model) {
        if (model.getStream_type_list() == null || model.getStream_type_list().length == 0) {
            CustomerToast.makeText(activity, "此版暂不支持该功能，请升级APP", Toast.LENGTH_SHORT).show();
            return;
        }
        if (model.getStream_type_list() != null) {
            for (String type : model.getStream_type_list()) {
                if (supportedTypes.indexOf(type) < 0) {
                    CustomerToast.makeText(activity, "此版暂不支持该功能，请升级APP", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }

        // More than one stream type goes to SportsDetailsActivity. For example, a list of just
        // sleep opens this class, sport plus run opens SportsDetailsActivity, and sleep plus an
        // unknown type stops at the toast above. The whole model travels as a serializable extra,
        // and onCreate reads it back under the same key.
        Intent intent = new Intent(activity, (model.getStream_type_list().length > 1) ? SportsDetailsActivity.class : HealthDetailsActivity.class);
        intent.putExtra("devdetailmodel", model);
        intent.putExtra("deviceId_ble", model.getDeviceId_ble());
        intent.putExtra("deviceId", model.getDevice_id());

        // The intent is not started here; it is handed, with the calling activity, to
        // OwnerMsgChecker.checkOwnerInfoThenStart.
        OwnerMsgChecker.checkOwnerInfoThenStart(activity, intent);
    }


    private HealthDeviceModel deviceModel;
    public String streamType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the flag already holds false while the base class's
        // onCreate runs.
        gestureLockEnabled = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_healthmodel_details);
        //get device data
        Intent intent = getIntent();
        DevDetailModel devdetailmodel = (DevDetailModel) intent.getSerializableExtra("devdetailmodel");
        // Index 0 needs a non-empty list, which start guarantees for launches made through it. Any
        // further types are ignored on this screen.
        streamType = devdetailmodel.getStream_type_list()[0];//现在只取第一项来展示

        productId = devdetailmodel.getProduct_id();
        productUuid = devdetailmodel.getProduct_uuid();

        // Only the fields this screen uses are copied. deviceId later serves as the fragment tag
        // and as the device_id extra for the settings screen.
        deviceModel = new HealthDeviceModel();
        deviceModel.deviceId = devdetailmodel.getDevice_id();
        deviceModel.deviceId_ble = devdetailmodel.getDeviceId_ble();
        deviceModel.devicename = devdetailmodel.getDevice_name();
        deviceModel.feed_id = devdetailmodel.getFeed_id();
        deviceModel.img_url = devdetailmodel.getP_img_url();

        // initViews must come before showDeviceFragment, because switchFragment writes statusView.
        initViews();
        showDeviceFragment();
        setTitleBarBackground(R.color.titile_bar_bg);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (JDApplication.getInstance().hasLoginInfo(activity)) {
        }
    }

    private void showDeviceFragment() {
        // The device id is used as the fragment tag. showConnectionStatus looks the fragment up
        // by that same id.
        switchFragment(deviceModel.deviceId);
    }

    private void initViews() {
        ((TextView) findViewById(R.id.tv_title)).setText("" + deviceModel.devicename);
        findViewById(R.id.iv_left).setOnClickListener(this);

        numberView = (TextView) findViewById(R.id.mdd_number);
        statusView = (TextView) findViewById(R.id.tv_status);
        mainLayout = findViewById(R.id.ll_main);
        findViewById(R.id.iv_right).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setCompoundDrawables(null, null, null, null);
        ((TextView) findViewById(R.id.tv_title)).setCompoundDrawablePadding(0);
    }

    /**
     * The fragment class is picked from streamType, not from the type argument, which is only
     * passed on to the factory. For example, with streamType run and the device id as tag, a
     * TreadmillItemFragment is built for that id. A stream type outside the six branches returns
     * null.
     */
    @Override
    public Fragment createItemFragment(String type) {
        HealthBaseFragment fragment = null;
        if ("sleep".equals(streamType)) {
            fragment = SleepItemFragment.newInstanceWithDevice(type);
        } else if ("sport".equals(streamType)) {
            fragment = SportsItemFragment.newInstance(type);
        } else if ("physique".equals(streamType)) {
            fragment = BodyfatItemFragment.newInstance(type);
        } else if ("bloodPressure".equals(streamType)) {
            fragment = BloodPressureItemFragment.newInstance(type);
        } else if ("bloodSugar".equals(streamType)) {
            fragment = BloodSugarItemFragment.newInstance(type);
        } else if ("run".equals(streamType)) {
            fragment = TreadmillItemFragment.newInstance(type);
        }
        return fragment;
    }

    /**
     * Does nothing while finishing or when tag is already shown. Otherwise it detaches the current
     * fragment, adds the one for tag into R.id.container under that tag, records tag as currentTag
     * and commits, so findFragmentByTag can find it by that tag afterwards.
     */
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

        // 切换功能时进行一次手势检测
        commitTransaction();

        // Every switch resets the status label to its fixed disconnected text, which stays until
        // showConnectionStatus writes a new message.
        statusView.setText("未连接");
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Request code 100 is the settings screen opened in onClick. Result 102 closes this screen,
     * and result 111 replaces the title with the rename extra. These are the same codes
     * HealthDeviceSettingActivity sets in finishDeviceRemoved and finishWithResult.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100:
                switch (resultCode) {
                    case 102:
                        finish();
                        break;
                    case 111:
                        String rename = data.getStringExtra("rename");
                        deviceModel.devicename = rename;
                        ((TextView) findViewById(R.id.tv_title)).setText("" + deviceModel.devicename);
                        break;

                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.iv_right: {

                MobJaAgentProxy.onEvent(activity, "JDweilink_201506253|66");

                Intent intent = new Intent(activity, DeviceSettingActivity.class);
                intent.putExtra("feed_id", deviceModel.feed_id);
                intent.putExtra("img_url", deviceModel.img_url);
                intent.putExtra("name", deviceModel.devicename);
                intent.putExtra("device_id", deviceModel.deviceId);
                intent.putExtra("product_id", productId);
                intent.putExtra("product_uuid", productUuid);
                intent.putExtra("isHealth", true);
                // Passes the value of bleClient.d(), or 3 when there is no client.
                intent.putExtra("bleStatus", (bleClient != null) ? bleClient.d() : 3);
                String devicename = deviceModel.devicename;
                // device_name is only added for a non-empty name, while the name extra above is
                // added in every case, even when it is null.
                if (!TextUtils.isEmpty(devicename)) {
                    intent.putExtra("device_name", devicename);
                }
                startPageForResult(intent, 100);
                break;
            }
            default:
                break;
        }
    }

    /**
     * An empty or null deviceId makes the whole update a no-op. The fragment is looked up by
     * deviceModel.deviceId, the tag switchFragment used, not by the deviceId argument, so the URL
     * goes to the one fragment this screen shows.
     */
    @Override
    protected void showConnectionStatus(String deviceId, String toastMsg,
                                          String upgradeUrl) {
        if (!TextUtils.isEmpty(deviceId)) {
            statusView.setText(toastMsg);
            //log
            JdLog.logDefault(deviceId + "--->" + toastMsg + "--->" + upgradeUrl);

            HealthBaseFragment fragment = (HealthBaseFragment)
                    fragmentManager.findFragmentByTag(deviceModel.deviceId);
            if (null != fragment) {
                fragment.setAction(upgradeUrl);
            }
        }
    }

    /**
     * Each completed upload triggers refreshCurrent from the base class.
     */
    @Override
    protected void onDataUploaded() {
        refreshCurrent();
    }

}
