/*
 * Runs and shows one firmware update for feedId. onCreate either asks DeviceService to start the
 * update or, when following a run already under way, only shows the status it was given.
 * Broadcasts for ota_update_resp and ota_process go to OtaUpdateReceiver. applyStatusView maps
 * status "0" to "3" to download, install, success and failure views. The action button's label
 * then decides between leaving the whole flow and retrying. Leaving while the status is "0" or "1"
 * first shows a dialog about continuing in the background.
 */
package com.jd.smart.activity.ota;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.activity.DeviceSettingActivity;
import com.jd.smart.activity.PromptDialog;
import com.jd.smart.log.JdLog;
import com.jd.smart.utils.ActivityStackManager;
import com.jd.smart.utils.deviceSocket.DeviceService;

public class FirmwareUpdateUI extends JDBaseActivity implements
        View.OnClickListener {
    private LinearLayout statusLayout;
    private ImageView statusImage;
    private ProgressBar progressBar;
    private TextView hintText;
    private TextView tipsText;
    private ImageView iconImage;
    private Button useButton;
    private LocalBroadcastManager localBroadcastManager;
    String feedId;
    private String firmwareName;
    /**
     * Set in onCreate and on retry; package-visible like feedId. Its value decides what back does
     * and is saved across recreation.
     */
    String updateStatus;
    /**
     * True when following an existing run or when recreated from a bundle; then onCreate sends no
     * new update request.
     */
    private boolean updating;
    private PromptDialog promptDialog;
    /**
     * Built in the constructor so it exists before registerOtaReceiver runs in onCreate.
     */
    public BroadcastReceiver receiver;

    public FirmwareUpdateUI() {
        super();
        receiver = new OtaUpdateReceiver(this);
    }

    /**
     * equals on the constant makes a null status match nothing, so null or any code outside "0" to
     * "3" leaves every view as it was.
     */
    void applyStatusView(String status) {
        JdLog.logAndPersist(pageName, "setUpdateView() --> status = " + status);
        if ("0".equals(status)) {
            statusLayout.setVisibility(View.VISIBLE);
            statusImage
                    .setBackgroundResource(R.drawable.firmware_update_status_download);
            hintText.setText("正在下载固件升级包…");
            tipsText.setText("安装小贴士:设备请保持通电和联网,如升级时间过长，请退出重试。");
            iconImage
                    .setBackgroundResource(R.drawable.firmware_update_icon_download);
            progressBar.setVisibility(ProgressBar.VISIBLE);
            useButton.setVisibility(View.GONE);
        } else if ("1".equals(status)) {
            statusLayout.setVisibility(View.VISIBLE);
            statusImage
                    .setBackgroundResource(R.drawable.firmware_update_status_install);
            hintText.setText("正在安装固件升级包…");
            tipsText.setText("安装小贴士:设备请保持通电和联网,如升级时间过长，请退出重试。");
            iconImage
                    .setBackgroundResource(R.drawable.firmware_update_icon_install);
            progressBar.setVisibility(ProgressBar.VISIBLE);
            useButton.setVisibility(View.GONE);
        } else if ("2".equals(status)) {
            statusLayout.setVisibility(View.VISIBLE);
            statusImage
                    .setBackgroundResource(R.drawable.firmware_update_status_succeed);
            hintText.setText("恭喜！");
            tipsText.setText("安装小贴士:固件升级成功，待设备重启后即可使用！");
            iconImage
                    .setBackgroundResource(R.drawable.firmware_update_icon_succeed);
            progressBar.setVisibility(ProgressBar.GONE);
            useButton.setText("开始使用");
            useButton.setVisibility(View.VISIBLE);
        } else if ("3".equals(status)) {
            // INVISIBLE, unlike GONE, keeps the space of the status area in the layout.
            statusLayout.setVisibility(View.INVISIBLE);
            statusImage
                    .setBackgroundResource(R.drawable.firmware_update_status_default);
            hintText.setText("糟糕！");
            tipsText.setText("固件新版本升级失败！");
            iconImage
                    .setBackgroundResource(R.drawable.firmware_update_icon_failed);
            progressBar.setVisibility(ProgressBar.GONE);
            useButton.setText("重试");
            useButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends the ota_update action with feedId to DeviceService; the answer is listened for as the
     * ota_update_resp broadcast registered below.
     */
    private void startOtaUpdate() {
        Intent intent = new Intent();
        intent.setClass(this, DeviceService.class);
        intent.setAction("ota_update");
        intent.putExtra("feed_id", feedId);
        startService(intent);
    }

    private void registerOtaReceiver() {
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction("ota_update_resp");
        localIntentFilter.addAction("ota_process");
        localBroadcastManager.registerReceiver(receiver, localIntentFilter);
    }

    private void unregisterOtaReceiver() {
        if (null != receiver) {
            // localBroadcastManager is assigned in registerOtaReceiver, so onCreate must have run.
            localBroadcastManager.unregisterReceiver(receiver);
        }
    }

    /**
     * Status "0" or "1" (download or install still shown) asks before leaving; any other status,
     * null included, closes the page at once.
     */
    private void handleBackClick() {
        JdLog.logAndPersist(pageName, "handleBackClick() --> mUpdateStatus = "
                + updateStatus);

        if ("0".equals(updateStatus) || "1".equals(updateStatus)) {
            showBackgroundDialog();
        } else {
            finish();
        }
    }

    /**
     * Closes this page, then looks up FirmwareDescriptionUI and DeviceSettingActivity in
     * ActivityStackManager and removes and finishes each one found, so the whole update flow
     * behind this page closes too.
     */
    private void finishFlow() {
        finish();
        ActivityStackManager activityStackManager = ActivityStackManager
                .getInstance();
        Activity activity = activityStackManager
                .findActivity(FirmwareDescriptionUI.class);
        if (activity != null) {
            activityStackManager.removeActivity(activity);
            activity.finish();
        }
        activity = activityStackManager
                .findActivity(DeviceSettingActivity.class);
        if (activity != null) {
            activityStackManager.removeActivity(activity);
            activity.finish();
        }
    }

    /**
     * The dialog is made once and reused until dismissDialog clears it; title, message, button
     * text and listeners are set again on every call. Confirm goes to ResultClickListener, cancel
     * to StartUpdateClickListener.
     */
    private void showBackgroundDialog() {
        if (promptDialog == null) {
            promptDialog = new PromptDialog(activity,
                    R.style.jdPromptDialog);
        }

        promptDialog.title = "后台升级提示";
        promptDialog.message = "关闭后,固件将在后台升级,请保持设备通电、连网,待wifi指示灯重新亮起时,设备固件升级成功。";
        promptDialog.show();
        promptDialog.setCanceledOnTouchOutside(false);
        promptDialog.setConfirmText("后台升级");
        promptDialog.setConfirmListener(new ResultClickListener(this));
        promptDialog
                .setCancelListener(new StartUpdateClickListener(this));
    }

    /**
     * Nulling the field makes the next showBackgroundDialog build a new dialog.
     */
    final void dismissDialog() {
        if (promptDialog != null) {
            promptDialog.dismiss();
            promptDialog = null;
        }
    }

    /**
     * The back key follows the same rule as the title-bar back button.
     */
    public void onBackPressed() {
        handleBackClick();
    }

    public void onClick(View view) {
        switch (view.getId()) {
            // 返回
            case R.id.iv_left:
                handleBackClick();
                break;

            // 开始使用、重试
            case R.id.btn_update_use:
                // The label set by applyStatusView picks the action. After success it leaves the
                // flow. After failure, retry resets the status to "0", shows the download view and
                // sends the update request again.
                if (useButton.getText().equals("开始使用")) {
                    finishFlow();
                } else {
                    if (useButton.getText().equals("重试")) {
                        updateStatus = "0";
                        applyStatusView(updateStatus);
                        startOtaUpdate();
                    }
                }
                break;

        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_firmware_update);
        ((TextView) findViewById(R.id.tv_title)).setText("固件升级");
        findViewById(R.id.iv_left).setOnClickListener(this);
        statusLayout = ((LinearLayout) findViewById(R.id.layout_update_status));
        statusImage = ((ImageView) findViewById(R.id.iv_update_status));
        progressBar = (ProgressBar) findViewById(R.id.update_progress_bar);
        hintText = ((TextView) findViewById(R.id.tv_update_hint));
        tipsText = ((TextView) findViewById(R.id.tv_update_tips));
        iconImage = ((ImageView) findViewById(R.id.iv_update_icon));
        useButton = ((Button) findViewById(R.id.btn_update_use));
        useButton.setOnClickListener(this);
        feedId = getIntent().getStringExtra("feed_id");
        firmwareName = getIntent().getStringExtra("firmware_name");
        // The status from the caller is shown at once. For a new run it is "0". A page made again
        // (the phone turned) shows the status it had and starts no second run.
        updateStatus = bundle == null ? getIntent().getStringExtra("update_status") : bundle.getString("update_status");
        // Without the is_updating extra the default false applies, so a first launch starts a run.
        updating = bundle != null || getIntent().getBooleanExtra("is_updating", false);
        if (!updating) {
            startOtaUpdate();
        }
        // Runs after the start request; if update_status was not passed this is null and the
        // layout's own views stay.
        applyStatusView(updateStatus);
        registerOtaReceiver();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate from the bundle when the page is made again.
        outState.putString("update_status", updateStatus);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterOtaReceiver();
        // Closes a dialog still showing so it does not outlive the page.
        dismissDialog();
    }
}
