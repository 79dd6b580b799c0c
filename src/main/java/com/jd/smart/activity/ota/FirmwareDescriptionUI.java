/*
 * Shows a device's firmware state and offers one button to start an update or follow one in
 * progress. The firmware comes from the launching intent or, when absent, from a server query
 * whose handler stores it in firmware and calls applyStatus. applyStatus maps a status code to the
 * header texts and the button label. The label then decides in which mode FirmwareUpdateUI opens.
 * While the page lives it sends feedId to DeviceService and listens on local broadcasts, which
 * OtaStatusReceiver turns into further applyStatus calls.
 */
package com.jd.smart.activity.ota;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.FirmwareModel;
import com.jd.smart.utils.deviceSocket.DeviceService;
import com.weltetia.cloud.jbox.utils.MobJaAgentProxy;

import java.util.HashMap;
import java.util.Map;

public class FirmwareDescriptionUI extends JDBaseActivity implements View.OnClickListener {
    private TextView versionTitle;
    private TextView versionText;
    private LinearLayout contentLayout;
    private TextView contentText;
    private LinearLayout updateLayout;
    private Button updateButton;
    /**
     * Package-visible so FirmwareQueryResponseHandler can fill it; while it is null,
     * showFirmwareInfo changes nothing.
     */
    FirmwareModel firmware;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Sent to FirmwareUpdateUI as update_status; set by applyStatus and reset to "0" when an
     * update is started from this page.
     */
    private String updateStatus;
    String feedId;
    /**
     * Created with the field, so it exists before registerOtaReceiver runs in onCreate.
     */
    public BroadcastReceiver receiver = new OtaStatusReceiver(this);

    /**
     * The same codes follow two schemes. With isUpdating true (results from the update page or
     * progress broadcasts), "0" or "1" shows the details with a view-progress button, "2" the
     * current-version view with the button disabled, and "3" a start button; the code is kept as
     * updateStatus. With isUpdating false (the firmware model), "-1" or "0" shows the
     * current-version view, "1" a start button and "2" a view-progress button. An empty code
     * changes nothing, and other codes change only updateStatus.
     */
    void applyStatus(String status, boolean isUpdating) {
        JdLog.logAndPersist(pageName, "status = " + status + " isUpdating = " + isUpdating);
        if (!TextUtils.isEmpty(status)) {
            if (isUpdating) {
                updateStatus = status;
                if ("0".equals(status) || "1".equals(status)) {
                    showFirmwareInfo(false);
                    updateButton.setEnabled(true);
                    updateButton.setText("查看固件升级进度");
                } else if ("2".equals(status)) {
                    showFirmwareInfo(true);
                    updateButton.setEnabled(false);
                    updateButton.setText("当前为最新版本");
                } else if ("3".equals(status)) {
                    showFirmwareInfo(false);
                    updateButton.setEnabled(true);
                    updateButton.setText("开始升级");
                }
            } else {
                // Set before the code is checked, so applyStatus("5", false) still leaves
                // updateStatus "0" while the screen stays as it was.
                updateStatus = "0";
                if ("-1".equals(status) || "0".equals(status)) {
                    showFirmwareInfo(true);
                    updateButton.setEnabled(false);
                    updateButton.setText("当前为最新版本");
                } else if ("1".equals(status)) {
                    showFirmwareInfo(false);
                    updateButton.setEnabled(true);
                    updateButton.setText("开始升级");
                } else if ("2".equals(status)) {
                    showFirmwareInfo(false);
                    updateButton.setEnabled(true);
                    updateButton.setText("查看固件升级进度");
                }
            }
        }
    }

    /**
     * true hides the notes and update sections and titles the version as current; false shows both
     * sections and titles it as the new version. Either way the update notes are written into
     * contentText.
     */
    private void showFirmwareInfo(boolean isLatestVersion) {
        if (firmware != null) {
            if (isLatestVersion) {
                contentLayout.setVisibility(View.GONE);
                updateLayout.setVisibility(View.GONE);
                versionTitle.setText("固件目前为最新版本");
                versionText.setText("固件版本：" + firmware.getFirm_name());
                contentText.setText(firmware.getUpdate_info());
            } else {
                contentLayout.setVisibility(View.VISIBLE);
                updateLayout.setVisibility(View.VISIBLE);
                versionTitle.setText("固件请求升级");
                versionText.setText("新固件版本：" + firmware.getFirm_name());
                contentText.setText(firmware.getUpdate_info());
            }
        }
    }

    /**
     * Sends feedId to DeviceService with the action sub_ota_process; its answer is listened for as
     * the sub_ota_process_resp broadcast registered below.
     */
    private void startSubOtaProcess() {
        Intent intent = new Intent();
        intent.setClass(this, DeviceService.class);
        intent.setAction("sub_ota_process");
        intent.putExtra("feed_id", feedId);
        startService(intent);
    }

    /**
     * Local broadcasts stay within this app's process; both actions are delivered to
     * OtaStatusReceiver.
     */
    private void registerOtaReceiver() {
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction("ota_process");
        localIntentFilter.addAction("sub_ota_process_resp");
        localBroadcastManager.registerReceiver(receiver, localIntentFilter);
    }

    /**
     * localBroadcastManager is assigned in registerOtaReceiver, so this relies on onCreate having
     * called it.
     */
    private void unregisterOtaReceiver() {
        if (null != receiver) {
            localBroadcastManager.unregisterReceiver(receiver);
        }
    }

    private void queryFirmware() {
        Map<String, String> params = new HashMap();
        params.put("feed_id", feedId);
        // FirmwareQueryResponseHandler stores the parsed model in firmware and calls applyStatus
        // with isUpdating false.
        HttpUtils.post("https://gateway.example/f/service/queryFirmware", HttpUtils.buildParams(params), new FirmwareQueryResponseHandler(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 10000, the update page opened from onClick, is handled, and its returned
        // status follows the in-progress scheme of applyStatus.
        if (Activity.RESULT_OK == resultCode && data != null) {
            switch (requestCode) {
                // 固件升级界面选择处理
                case 10000:
                    applyStatus(data.getStringExtra("status"), true);
            }
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            // 返回
            case R.id.iv_left:
                finish();
                break;

            // 开始升级、查看固件升级进度
            case R.id.btn_update:
                // The label set by applyStatus picks the mode. With the start label, updateStatus
                // becomes "0" and is_updating false, so FirmwareUpdateUI starts a new run. With
                // the view-progress label it opens with is_updating true and the current
                // updateStatus. A disabled button receives no clicks.
                Intent intent = new Intent(this.activity, FirmwareUpdateUI.class);
                intent.putExtra("feed_id", feedId);
                intent.putExtra("update_status", updateStatus);
                if (this.firmware != null) {
                    intent.putExtra("firmware_name", firmware.getFirm_name());
                }
                if (this.updateButton.getText().equals("开始升级")) {
                    // 统计：开始升级
                    MobJaAgentProxy.onEvent(activity, "weilian_201607054|37");
                    updateStatus = "0";
                    // Written again because updateStatus changed after the first putExtra above.
                    intent.putExtra("update_status", updateStatus);
                    intent.putExtra("is_updating", false);
                } else if (this.updateButton.getText().equals("查看固件升级进度")) {
                    intent.putExtra("is_updating", true);
                }
                startPageForResult(intent, 10000);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_firmware_description);
        // Set for as long as this page exists and cleared in onDestroy.
        DeviceService.otaSubscribed = true;
        ((TextView) findViewById(R.id.tv_title)).setText("固件升级");
        findViewById(R.id.iv_left).setOnClickListener(this);
        versionTitle = ((TextView) findViewById(R.id.tv_version_title));
        versionText = ((TextView) findViewById(R.id.tv_version));
        contentLayout = ((LinearLayout) findViewById(R.id.layout_content));
        contentText = ((TextView) findViewById(R.id.tv_content));
        updateLayout = ((LinearLayout) findViewById(R.id.layout_update));
        updateButton = ((Button) findViewById(R.id.btn_update));
        updateButton.setOnClickListener(this);
        feedId = getIntent().getStringExtra("feed_id");
        firmware = (FirmwareModel) getIntent().getSerializableExtra("firmware_model");
        // A model from the intent is applied at once with the firmware-model scheme; without one
        // the screen waits for the queryFirmware reply.
        if (firmware != null) {
            applyStatus(firmware.getStatus(), false);
        }else{
            queryFirmware();
        }
        // The service request and the receiver are set up in both cases.
        startSubOtaProcess();
        registerOtaReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DeviceService.otaSubscribed = false;
        // Removes the receiver registered in onCreate, so broadcasts no longer reach a destroyed
        // page.
        unregisterOtaReceiver();
    }
}
