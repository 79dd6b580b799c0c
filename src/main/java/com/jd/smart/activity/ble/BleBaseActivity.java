/*
 * Base activity for Bluetooth LE control screens. It holds the BLE client from JDApplication, the
 * cached write characteristic and the connection id that subclasses use to send data. On API 18
 * and above, onCreate reads the device ids from the intent and calls connectDevice unless the
 * intent says the device is already connected; connectDevice then calls toggleScan(true), which
 * sets the scanning flag and arms a 120-second timeout. onResume registers the receiver and a
 * 5-second timer task, onPause undoes both, and onStop drops the pending timeout and turns
 * scanning off.
 */
package com.jd.smart.activity.ble;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.TextView;

import com.jd.smart.JDApplication;
import com.jd.smart.JDBaseFragmentActivty;
import com.jd.smart.ble.BleCommandBuilder;
import com.jd.smart.ble.BleUploadUtil;
import com.jd.smart.ble.BleUtils;
import com.jd.smart.log.JdLog;
import com.xtremeprog.sdk.ble.BleService;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 蓝牙控制界面基类
 *
 */
public abstract class BleBaseActivity extends JDBaseFragmentActivty {

    /**
     * When true, onCreate and onRestart call connectDevice on their own; a subclass can clear it
     * before super.onCreate runs if it connects by itself.
     */
    protected boolean autoConnect = true;

    /**
     * 由子类实现
     */
    protected abstract void onDataUploaded();

    /**
     * 创建蓝牙广播接收器
     */
    private void createBleReceiver() {
        // Only called on API 18 and above, the same check onResume and onPause use before
        // registering and unregistering this receiver.
        bleReceiver = new BleBaseReceiver(this);
    }

    /**
     * 扫描超时后停止扫描
     */
    private class ScanTimeoutTask implements Runnable {
        /**
         * Posted by toggleScan(true) and removed by the next toggleScan or by onStop, so it only
         * fires when scanning is left on for the full timeout.
         */
        @Override public void run() {
            scanning = false;
            if (bleClient != null)
                bleClient.b();
        }
    }

    /**
     * 供子类重写的提示回调
     */
    protected void showConnectionStatus(String title, String message, String pkid) {

    }

    BleUploadUtil bleManager;

    /**
     * 蓝牙广播接收端
     */
    private BroadcastReceiver bleReceiver;

    private boolean isConnected;

    public com.xtremeprog.sdk.ble.v bleClient; // 蓝牙接口工具

    com.xtremeprog.sdk.ble.g writeCharacteristic; // 发送数据

    private Handler scanTimeoutHandler = new Handler(); // 扫描超时

    private boolean scanning;  // 正在搜索

    private ScanTimeoutTask scanTimeoutTask;

    private Timer timer;

    private TimerTask timerTask;

    public String bleDeviceId; // 蓝牙设备id


    /**
     * 开始或停止扫描蓝牙
     */
    void toggleScan(boolean enabled) {
        // A nonzero state from BleUtils.getBleState skips everything; the toast only shows when
        // enabling, so disabling with Bluetooth off is silent.
        if (BleUtils.getBleState(this) != 0) {
            if (enabled)
                showToast("请打开手机蓝牙");
        } else {
            bleClient = ((JDApplication) getApplication()).getBleManager();
            // Removing the old task before making a new one keeps at most one timeout pending, so
            // each enable restarts the full 120-second window.
            scanTimeoutHandler.removeCallbacks(scanTimeoutTask);
            scanTimeoutTask = new ScanTimeoutTask();

            if (bleClient != null) {
                if (enabled) {

                    scanTimeoutHandler.postDelayed(scanTimeoutTask,
                        120000L); // 120s停止扫描 scanTimeoutTask
                    if (bleClient != null) {
                        bleClient.a();
                        scanning = true;
                    }
                } else {
                    scanning = false;
                    if (this.bleClient != null) {
                        bleClient.b(); // 停止扫描
                    }
                }
            }
        }
    }

    /**
     * 子类处理Intent
     */
    protected void handleIntent(Intent paramIntent) {
    }

    /**
     * 显示日志
     */
    protected void appendLog(String value) {
        if (logView != null) {
            logView.append(value + "\n");
        }
    }

    protected TextView logView; // 显示日志的容器

    /**
     * 连接设备
     */
    public void connectDevice(String deviceId) {
        // A null or empty id is only logged, and toggleScan is not called.
        if (TextUtils.isEmpty(deviceId)) {
            JdLog.logAndPersist(className,"");
        }
        else {
            this.bleClient.b(JDApplication.getInstance().getUserPin());
            bleDeviceId = deviceId;
            toggleScan(true);
        }
    }

    public String deviceId; // device id

    public String connectionId; // 连接id

    /**
     * 发送指令并且显示发送指令
     */
    public void sendCommand() {
        if (this.writeCharacteristic != null && this.bleClient != null) {
            appendLog("");
            this.writeCharacteristic.a(BleCommandBuilder.getCmd03());
            bleClient.a(connectionId, writeCharacteristic, "");
        }
    }

    /**
     * 发送指令
     */
    public void sendData(byte[] data) {
        // The service lookup runs only while no write characteristic is cached; once one is found,
        // later calls skip it and keep the connectionId set here, the user pin.
        if (writeCharacteristic == null) {
            if (bleClient != null) {
                connectionId = JDApplication.getInstance().getUserPin();
                com.xtremeprog.sdk.ble.h service =
                    bleClient.a(connectionId, BleCommandBuilder.UUID_SERVICE);
                if (service != null) {
                    com.xtremeprog.sdk.ble.g notifyCharacteristic = service.a(BleCommandBuilder.UUID_NOTIFY);
                    if (notifyCharacteristic != null) {
                        // The notify characteristic, when present, is passed to bleClient.d before
                        // the write characteristic is cached.
                        bleClient.d(connectionId, notifyCharacteristic);
                    }
                    writeCharacteristic = service.a(BleCommandBuilder.UUID_WRITE);
                }
            }
        }
        // If the lookup found no service or write characteristic, the data is dropped without
        // notice.
        if (writeCharacteristic != null && bleClient != null) {
            writeCharacteristic.a(data);
            bleClient.a(connectionId, writeCharacteristic, "");
        }
    }

    /**
     * activity 第一次创建时 执行的操作
     */
    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        bleDeviceId = getIntent().getStringExtra("deviceId_ble");
        deviceId = getIntent().getStringExtra("deviceId");
        // An intent flag saying the device is already connected turns off both the auto-connect
        // below and the client call in onDestroy.
        isConnected = getIntent().getBooleanExtra("_isConnected", false);
        JdLog.logAndPersist(className,
            "deviceIdble = " + bleDeviceId + " deviceId = " + deviceId);

        // Below API 18 no receiver, client or upload helper is set up, and the lifecycle methods
        // do no BLE work, either through the same check or because bleClient stays null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            this.createBleReceiver();
            bleClient = JDApplication.getInstance().getBleManager();
            bleManager = BleUploadUtil.getInstance();

            if (!isConnected && autoConnect) { // 连接设备
                connectDevice(bleDeviceId);
            }
        }
        // A static flag on BleCommandBuilder, reset to 0 each time any of these activities is
        // created.
        BleCommandBuilder.just_for_testing = 0;
    }

    /**
     * 销毁时执行操作
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (bleClient != null && !isConnected) {
            bleClient.b(connectionId);
        }
    }

    /**
     * 暂停时执行操作
     */
    @Override
    protected void onPause() {
        super.onPause();
        // onResume registers the receiver again
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            unregisterReceiver(bleReceiver);
        }
        // A cancelled Timer cannot schedule again, and a TimerTask can only be scheduled once, so
        // both are nulled for onResume to build fresh ones.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        timerTask = null;
    }

    /**
     * 唤醒执行操作
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            IntentFilter intentFilter = BleService.b();
            intentFilter.addAction("com.example.bluetooth.le.ACTION_F0_SENDBACK");
            intentFilter.addAction("com.example.bluetooth.le.ACTION_F2_SENDBACK");
            intentFilter.addAction("com.example.bluetooth.le.ACTION_F1_SENDBACK");
            intentFilter.addAction("com.example.bluetooth.le.ACTION_F4_SENDBACK");
            intentFilter.addAction("com.example.bluetooth.le.ACTION_INFO_UPLOADED");
            intentFilter.addAction("com.example.bluetooth.le.ACTION_INFO_UPLOAEDING");
            registerReceiver(bleReceiver, intentFilter);

            if(timer == null) {
                timer = new Timer();
            }

            if(timerTask == null) {
                timerTask = new ActivityTimerTask(this);
            }

            // Runs the task right away and then every 5000 ms until onPause cancels the timer.
            timer.schedule(timerTask, 0, 5000L);
        }
    }

    /**
     * 回到页面时, 设备未连接则重新搜索
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // Reconnects on return only when auto-connect is on and the client's d() status is not 2.
        if (bleClient != null && bleClient.d() != 2 && autoConnect) {
            connectDevice(bleDeviceId);
        }
    }

    /**
     * 停止执行的操作
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Removed here as well because toggleScan only removes it when the Bluetooth state
            // check passes; nulling the task afterwards lets the next toggleScan create a new one.
            this.scanTimeoutHandler.removeCallbacks(this.scanTimeoutTask);
            toggleScan(false); // 停止扫描
            scanTimeoutTask = null;
        }
    }

}
