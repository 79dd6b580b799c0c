/*
 * Settings page for a health device. It reads the feed id, name, product uuid and an isSports flag
 * from the launching intent, then fills the rows in initViews and showDeviceViews. Renaming goes
 * through DeviceDataEditActivity under request code 100, whose result 103 updates deviceName.
 * Deleting goes through showDeleteDialog and unbindDevice, which posts the feed id with the
 * delete-data choice and hands the reply to UnbindResponseHandler3. The page ends with result 111
 * carrying the current name, or with 102 from finishDeviceRemoved.
 */
package com.jd.smart.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.smart.JDApplication;
import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.http.HttpUtils;

import java.util.HashMap;
import java.util.Map;

/*health device setting */
public class HealthDeviceSettingActivity extends JDBaseActivity implements View.OnClickListener {

    String feedId = "";
    TextView nameView;
    private View nameLayout;
    private String deviceName = "";
    private boolean isSports;
    private String productUuid;
    Button unbindButton;
    /**
     * onDestroy cancels it through cancelTimer, which does nothing while it is null.
     */
    CountDownTimer timer = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_healthdevice_setting);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        feedId = bundle.getString("feed_id");
        deviceName = bundle.getString("device_name");
        productUuid = bundle.getString("product_uuid");
        // Missing keys leave the string fields null and isSports false.
        isSports = bundle.getBoolean("isSports", false);

        initViews();
        // initViews must run first, because showDeviceViews uses nameView, unbindButton and
        // nameLayout.
        showDeviceViews();
    }

    /**
     * Holds the choice made in the delete dialog. showDeleteDialog resets it to false each time,
     * so an earlier dialog's choice never carries over.
     */
    boolean deleteConfirmed;

    /**
     * Long.parseLong throws NumberFormatException for a null or non-numeric feedId before any
     * request is built. isDeleteData is sent as the string it is given.
     */
    void unbindDevice(String feedId, String isDeleteData) {

        // 增加请求
        Map<String, Object> param = new HashMap<String, Object>();

        param.put("feed_id", Long.parseLong(feedId));
        param.put("is_delete_data", isDeleteData);

        HttpUtils.post("https://gw.vendor.example/f/service/unbindHealthDevices", HttpUtils.buildParams(param), new UnbindResponseHandler3(this));
    }

    /**
     * 设备解绑
     */
    void showDeviceViews() {
        nameView.setText(deviceName);
        unbindButton.setText("删除设备");
        nameLayout.setVisibility(View.VISIBLE);
        // This replaces the listener initViews set on the button. Its clicks now go to
        // HealthDeviceSettingClickListener and no longer reach onClick.
        unbindButton.setOnClickListener(new HealthDeviceSettingClickListener(this));

    }

    void cancelTimer() {
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Result 111 with the rename extra lets the caller update its title. deviceName includes any
     * rename applied in onActivityResult.
     */
    public void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("rename", deviceName);
        setResult(111, intent);

        finishWithAnimation();
    }

    /**
     * Result 102 tells the caller the device was removed; the intent carries no extras.
     */
    public void finishDeviceRemoved() {
        Intent intent = new Intent();
        setResult(102, intent);
        finishWithAnimation();
    }

    /**
     * The back key returns the same 111 result as the title-bar back button, so the caller gets
     * the current name either way.
     */
    @Override
    public boolean interceptBackKey() {
        finishWithResult();
        return super.interceptBackKey();
    }

    /**
     * 初始化相关元素
     */
    private void initViews() {
        nameLayout = findViewById(R.id.layout1);
        nameView = (TextView) nameLayout.findViewById(R.id.txt_2);
        nameLayout.setOnClickListener(this);
        ((TextView) nameLayout.findViewById(R.id.txt_1)).setText("设备名称");

        unbindButton = (Button) findViewById(R.id.btn_unbind);
        unbindButton.setOnClickListener(this);

        ((ImageView) findViewById(R.id.iv_left)).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText("设置");

        View layout2 = findViewById(R.id.layout2);
        ((TextView) layout2.findViewById(R.id.txt_1)).setText("设备功能");
        layout2.setOnClickListener(this);

        View layout3 = findViewById(R.id.layout3);
        ((TextView) layout3.findViewById(R.id.txt_1)).setText("关于设备");
        layout3.setOnClickListener(this);
        layout3.setVisibility(View.VISIBLE);

        // layout2 and its divider appear only for sports devices, while layout3 is made visible
        // for every device.
        if (isSports) {
            findViewById(R.id.line_2).setVisibility(View.VISIBLE);
            layout2.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.line_2).setVisibility(View.GONE);
            layout2.setVisibility(View.GONE);
        }
    }

    public void showDeleteDialog() {
        // Does nothing when the activity is finishing.
        if (!activity.isFinishing()) {
            deleteConfirmed = false;
            View promptView = LayoutInflater.from(activity).inflate(
                    R.layout.layout_delete_dialog, null);
            promptView.findViewById(R.id.check_layout).setOnClickListener(new CheckboxClickListener(this));

            PromptDialog promptDialog = new PromptDialog(activity,
                    R.style.jdPromptDialog, promptView);
            promptDialog.title = "提示";
            promptDialog
                    .setConfirmListener(new ConfirmClickListener(this, promptDialog));
            promptDialog.setCancelListener(new DismissClickListener2(this, promptDialog));
            promptDialog.show();
            // Cancelling is switched off after show, so neither the back key nor an outside tap
            // can close the dialog; only the confirm and cancel listeners do.
            promptDialog.setCancelable(false);
            promptDialog.setCanceledOnTouchOutside(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 100 comes from the name row. Result 103 stores the new name so that
            // finishWithResult later returns it, and result 102 closes this page.
            case 100:
                switch (resultCode) {
                    case 102:
                        finish();
                        break;
                    case 103:
                        deviceName = data.getStringExtra("rename");
                        nameView.setText(deviceName);
                        break;
                    default:
                        break;
                }
            default:
                break;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout1: {
                // Copying the launching intent forwards every extra this page received, with
                // device_name overwritten by the current name.
                Intent editIntent = new Intent(getIntent());
                editIntent.setClass(activity, DeviceDataEditActivity.class);
                editIntent.putExtra("device_name", deviceName);
                startPageForResult(editIntent, 100);
                break;
            }
            case R.id.iv_left: {
                finishWithResult();
                break;
            }
            case R.id.layout2: {
                Intent intent = new Intent(this, SportDevFunctionActivity.class);

                // 蓝牙状态判断
                com.xtremeprog.sdk.ble.v bleConnection = JDApplication.getInstance().getBleManager();
                if (bleConnection != null) {
                    // _isConnected is true only when d() returns 2. Without a manager, the extra
                    // is left out.
                    int state = bleConnection.d();
                    intent.putExtra("_isConnected", state == 2);
                }

                startPage(intent);
                break;
            }
            case R.id.layout3: {
                Intent intent = new Intent(activity, DevicePropertyActivity.class); // 跳转详情页面
                intent.putExtra("feed_id", feedId);
                intent.putExtra("isHealth", true);
                com.xtremeprog.sdk.ble.v ble = JDApplication.getInstance().getBleManager();
                // bleStatus is the value of d(), or 3 when no manager exists.
                intent.putExtra("bleStatus", ble != null ? ble.d() : 3);
                startPage(intent);
                break;
            }
            case R.id.layout4: {
                Intent propertyIntent = new Intent(activity, DevicePropertyActivity.class); // 跳转详情页面
                propertyIntent.putExtra("feed_id", feedId);
                startPage(propertyIntent);
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer, if one exists, so it cannot fire after the page is gone.
        cancelTimer();
    }
}
