/*
 * Keeps one BLE device connected on behalf of subclasses. onCreate reads the target MAC and id
 * from the launching Intent. On API 18 and above it also binds BluetoothLeService, builds the GATT
 * receiver, and creates a scanner whose callback asks the service to connect when the target
 * address appears. onResume registers the receiver, starts a scan and schedules a timer task that
 * calls rescan every 5 s while not connected; onPause undoes the registration and the timer.
 * handleGattUpdate turns the service's broadcasts into the connected flag, scan stops and
 * restarts, and calls to onConnectionStateChanged and the abstract onUploadCallback.
 */
package com.jd.smart.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.jd.smart.JDBaseFragmentActivty;
import com.jd.smart.R;
import com.jd.smart.bluetooth.BleCommands;
import com.jd.smart.bluetooth.BluetoothDeviceList;
import com.jd.smart.bluetooth.BluetoothLeService;
import com.jd.smart.bluetooth.BluetoothScanner;
import com.jd.smart.bluetooth.BluetoothStateChecker;
import com.jd.smart.logging.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 蓝牙服务（基类）
 */
public abstract class BleServiceActivity extends JDBaseFragmentActivty {

    /** 需要连接的设备mac地址 */
    protected String deviceIdBle;
    /** 需要连接的设备id */
    protected String deviceId;
    /** 需要连接的设备 */
    private BluetoothDevice bluetoothDevice;
    /** 是否已连接 */
    private volatile boolean connected = false;
    /** BLE服务 */
    protected BluetoothLeService bleService;
    /**
     * Registered in onResume and unregistered in onPause; stays null below API 18, which is why
     * onPause checks it before unregistering.
     */
    private BroadcastReceiver gattReceiver;
    /**
     * Stays null below API 18, so every use is null-checked.
     */
    private BluetoothScanner bluetoothScanner;

    private BluetoothAdapter bluetoothAdapter;

    /**
     * Set true only once the binder has arrived in onServiceConnected, and false again on
     * onServiceDisconnected.
     */
    boolean serviceBound = false;
    /**
     * Created in onResume when null and cancelled and nulled in onPause, because a cancelled Timer
     * cannot take new tasks.
     */
    private Timer timer;
    /**
     * The first onResume schedules the task made in onCreate. onPause nulls it, so each later
     * onResume builds a fresh ScanTask, since a TimerTask can be scheduled only once.
     */
    private TimerTask timerTask;
    BluetoothDeviceList deviceList;
    /**
     * Devices already handed to connect in the current scan round. It is cleared by rescan (which
     * can run on the Timer thread) and by stopScanning, and the synchronized wrapper locks each
     * call.
     */
    List<BluetoothDevice> devices = Collections.synchronizedList(new ArrayList<BluetoothDevice>());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_service);

        // If the "deviceId_ble" extra is missing, deviceIdBle is null. equalsIgnoreCase(null) then
        // returns false, so no found device ever triggers a connect.
        deviceIdBle = getIntent().getStringExtra("deviceId_ble");
        deviceId = getIntent().getStringExtra("deviceId");
        Logger.log("BleServiceActivity", "deviceId == "+deviceIdBle);
        // Below API 18 the service, receiver and scanner are never created.
        if(Build.VERSION.SDK_INT>=18) {
            bindService(new Intent(this, BluetoothLeService.class), serviceConnection, Context.BIND_AUTO_CREATE);
            gattReceiver = new GattUpdateReceiver(this);
            bluetoothAdapter = BluetoothStateChecker.getAdapter(getBaseContext());
            bluetoothScanner = new BluetoothScanner(bluetoothAdapter, new BluetoothScanner.BluetoothScanCallback() {
                @Override
                public void onDeviceFound(BluetoothDevice bluetoothDevice) {
                    Logger.log("BleServiceActivity", "---------------OnCreate = " + bluetoothDevice.getAddress());
                    Logger.log("BleServiceActivity", "---------------deviceId = " + deviceIdBle);
                    Logger.log("BleServiceActivity","device -- > : " + devices.size());
                    // The address match ignores case, and contains compares BluetoothDevice
                    // objects, which are equal when their addresses are equal.
                    if (bluetoothDevice.getAddress().equalsIgnoreCase(deviceIdBle)
                            && bleService != null
                            && !devices.contains(bluetoothDevice)) {
                        Logger.log("BleServiceActivity", "---------------into if ---重连---deviceId = " + deviceIdBle);
                        // Recorded before connecting, so repeated advertisements from the same
                        // device in one scan round do not send connect again.
                        devices.add(bluetoothDevice);
                        // bleService is set only once onServiceConnected has run. A device found
                        // before the bind completes is skipped and not recorded.
                        bleService.connect(deviceIdBle);
                    }
                }
            });
            // The scanner is only prepared here; scans are started from onResume and rescan.
            bluetoothScanner.initialize();
        }

        deviceList = new BluetoothDeviceList();
        timerTask = new ConnectTask(this);
    }


    @Override
    protected void onDestroy() {
        // The bind is only undone here, after super.onDestroy.
        super.onDestroy();
        // The bind is requested on API 18 and above, so it is unbound there whether or not the
        // service ever connected.
        if (Build.VERSION.SDK_INT>=18 && serviceConnection != null)
            unbindService(serviceConnection);

        // Also empties devices, so no connect record outlives the activity.
        stopScanning();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(gattReceiver != null)
            unregisterReceiver(gattReceiver);
        // Timer.cancel drops the scheduled ScanTask and ends the timer thread, so no rescan runs
        // while paused.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timerTask = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(Build.VERSION.SDK_INT>=18) {
            // This is paired with the unregisterReceiver in onPause.
            registerReceiver(gattReceiver, makeGattUpdateIntentFilter());
            if (bleService != null && bluetoothDevice != null) {
                bleService.connect(bluetoothDevice.getAddress());
            }
        }

        // A scan starts only when BluetoothStateChecker.getState returns 0; rescan applies the
        // same test.
        if (bluetoothScanner != null && BluetoothStateChecker.getState(this) == 0) {
            bluetoothScanner.startScan();
        }

        // Null on first resume and after every onPause.
        if (null == timer) {
            timer = new Timer();
        }

        if (null == timerTask) {
            timerTask = new ScanTask();
        }

        // rescan runs at once and then every 5000 ms on the Timer thread, not the main thread, for
        // as long as the activity is resumed and not connected.
        timer.schedule(timerTask, 0, 5*1000);
    }

    /**
     * Clearing devices lets the next scan round connect to the same address again.
     */
    private void stopScanning() {
        if(bluetoothScanner != null) {
            bluetoothScanner.stopScan();
            Logger.log("BleServiceActivity", "停止扫描");
        }

        devices.clear();
    }

    /**
     * Runs on the Timer thread and reads connected, which handleGattUpdate writes elsewhere; the
     * field is volatile so that write is seen here.
     */
    class ScanTask extends TimerTask {

        public void run() {
            if (!connected) {
                rescan();
            }
        }
    }


    /**
     * The only place bleService is set. If initialize returns false, the activity finishes at
     * once.
     */
    public final ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            bleService = ((BluetoothLeService.LocalBinder) iBinder).getService();
            serviceBound = true;
            if (!bleService.initialize()) {
                finish();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            bleService = null;
            serviceBound = false;
        }
    };

    /**
     * Does nothing until the service is bound. Otherwise it drops the current GATT link, forgets
     * the devices seen so far and starts a new scan. The next matching advertisement then issues a
     * fresh connect. It is called from ScanTask every 5 s while not connected, on a disconnect
     * broadcast, and when the adapter turns on.
     */
    public final void rescan() {
        if(bleService != null) {
            bleService.disconnect();
            bleService.close();
            devices.clear();
            if (bluetoothScanner != null
                    && BluetoothStateChecker.getState(this) == 0) {
                Logger.log("BleServiceActivity", "开始重新扫描 " + System.currentTimeMillis());
                bluetoothScanner.startScan();
                Logger.log("BleServiceActivity", "扫描中 " + System.currentTimeMillis());
            }
        }

    }

    /** 设备状态更新回调 */
    protected void onConnectionStateChanged(String deviceId, String connection, String action) {}

    /** 数据上传结果的回调 */
    protected abstract void onUploadCallback();

    /**
     * 处理Gatt更新广播
     */
    protected final void handleGattUpdate(Intent intent) {
        final String action = intent.getAction();
        Logger.log("BroadcastReceiver","mGattUpdateReceiver============================="+action);
        // The device id comes from the "receiver_device_id" entry of the "_bundle" extra.
        // TextUtils.isEmpty treats null and "" alike, so a missing bundle or an empty id falls
        // back to deviceIdBle.
        Bundle bundle = intent.getBundleExtra("_bundle");
        String deviceIdBle_temp="";
        if (null != bundle) {
            deviceIdBle_temp = bundle.getString("receiver_device_id");
        }
        if (TextUtils.isEmpty(deviceIdBle_temp)) {
            deviceIdBle_temp = deviceIdBle;
        }

        // Connecting stops scanning and sets the flag that makes ScanTask skip rescan.
        if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) { // 已连接
            connected = true;
            stopScanning();
            onConnectionStateChanged(deviceIdBle_temp, "已连接", action);

        } else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) { // 断开
            Logger.log("BleServiceActivity", deviceIdBle_temp + "  已断开");
            // Clearing the flag before rescan lets the 5 s ScanTask keep retrying if this
            // immediate rescan does not reconnect.
            connected = false;
            onConnectionStateChanged(deviceIdBle_temp, "连接中", action);
            rescan();
        } else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)
                ||"com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)
                ||"com.example.bluetooth.le.ACTION_DATA_READE".equals(action)
                ||"com.example.bluetooth.le.ACTION_DATA_WRITE".equals(action)
                ||"com.example.bluetooth.le.ACTION_DATA_CHANGE".equals(action)) { // 发现参数或有数据返回
            // 无需处理
        } else if ("com.example.bluetooth.le.ACTION_GATT_CONNECTTING".equals(action)) { // 连接中
            // Reports the connecting label, which the disconnect branch also uses.
            onConnectionStateChanged(deviceIdBle_temp, "连接中", action);
        } else if ("com.example.bluetooth.le.ACTION_INFO_UPLOAEDING".equals(action)) { // 数据上传中
            onConnectionStateChanged(deviceIdBle_temp, "同步中", action);
        } else if ("com.example.bluetooth.le.ACTION_INFO_UPLOAED".equals(action)) { // 上传完成
            Logger.log("BleServiceActivity", "处理上传后的回调");
            // Subclasses get onUploadCallback before the state changes back to the connected
            // label.
            onUploadCallback();
            onConnectionStateChanged(deviceIdBle_temp, "已连接", action);
        }else if("com.example.bluetooth.le.ACTION_F0_SENDBACK".equals(action)){
            bleService.sendInitCommand();    //收到F0指令响应后发送初始化指令
        }else if(BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)){
            // The default of 0 matches neither STATE_ON nor STATE_OFF, so a missing extra and the
            // turning-on and turning-off states all do nothing.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,0);
            if(state == BluetoothAdapter.STATE_ON){
                Logger.log("BleServiceActivity", "蓝牙开启广播");
                rescan();
            }else if(state == BluetoothAdapter.STATE_OFF){
                Logger.log("BleServiceActivity", "蓝牙关闭广播");
                stopScanning();
            }
        }
    }

    /**
     * Builds a new filter on each onResume; the first ten actions are the service's broadcasts and
     * the last is the system adapter state change.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_READE");//添加读取命令
        intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_WRITE");//添加写入命令
        intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_CHANGE");//添加变化命令
        intentFilter.addAction("com.example.bluetooth.le.ACTION_INFO_RECEIVE");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_INFO_UPLOAED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTTING");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_INFO_UPLOAEDING");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_F0_SENDBACK");
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

        return intentFilter;
    }

    /** 发送初始化指令（默认指令） */
    public final void sendDefaultCommand() {
        // Before the service is bound this returns without sending anything.
        if (null != bleService) {
            bleService.sendData(BleCommands.DEFAULT_COMMAND);
        }
    }

}
