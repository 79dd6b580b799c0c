/*
 * Shows a radar-style search screen that collects nearby BLE devices. onCreate computes random
 * ring offsets, sends a device-list request and, on API 18 and above, binds BluetoothLeService;
 * below that it shows a dialog that finishes the screen. onResume registers a receiver for the
 * service's broadcasts, starts the pulse animation and three delayed handler messages, and checks
 * the Bluetooth state. When the state is not 1, 2 or 3, it creates a scanner that adds each new
 * address to deviceList, then scans. onPause undoes the registration, the scan and the countdown.
 * Static helpers post product_uuid and device_id form parameters to backend endpoints, and each
 * callback receives the activity.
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
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.api.ApiUrls;
import com.jd.smart.bluetooth.BleConstants;
import com.jd.smart.bluetooth.BluetoothLeService;
import com.jd.smart.bluetooth.BluetoothScanner;
import com.jd.smart.bluetooth.BluetoothStateChecker;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.logging.Logger;
import com.jd.smart.utils.BleConnectionUtils;
import com.jd.smart.utils.ByteUtils;
import com.jd.smart.utils.ScreenUtils;
import com.jd.smart.utils.StringUtils;
import com.jd.smart.view.RoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class BluetoothListActivity extends JDBaseActivity implements View.OnClickListener {

    // 蓝牙列表
    /** 已发现的设备 */
    List<BluetoothDevice> deviceList = new ArrayList<BluetoothDevice>();
    /** 提示弹窗 */
    PromptDialog promptDialog;

    /** 头像 */
    RoundedImageView avatarImage;
    /** 雷达光圈 */
    ImageView ringView1;
    ImageView ringView2;
    ImageView ringView3;
    /** 雷达扫描 */
    private ImageView radarView;
    /** 大标题 */
    private TextView titleText;
    /** 关闭按钮 */
    private ImageView searchButton;
    /** 光圈对应的偏移位置 */
    int[] leftOffsets, topOffsets;

    String productUuid;
    String deviceId;
    String deviceName;
    BluetoothDevice selectedDevice;

    // 与BluetoothService相关
    /** BLE服务 */
    BluetoothLeService bluetoothService;
    /** 服务绑定状态 */
    private boolean serviceBound = false;
    int bluetoothState = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Width less 100 dp. For example, a 1080 px screen at density 3 gives 1080 − 300 = 780;
        // the height below subtracts 300 dp the same way.
        int screenWidth = ScreenUtils.getScreenWidth()
                - ScreenUtils.dpToPx(
                getApplicationContext(), 100.0f);
        int screenHeight =ScreenUtils.getScreenHeight()-ScreenUtils.dpToPx(getApplicationContext(),300.0f);
        // Ten left/top pairs are built. Each is a fraction of the reduced width or height plus
        // jitter of 0–49 (or 0–29). With width 780, the first left offset is 390 + 0..49, so 390
        // to 439.
        Random random = new Random();

        // 所有光圈的偏移位置
        leftOffsets = new int[]{screenWidth / 2
                + random.nextInt(50), 0 + random.nextInt(50),
                screenWidth / 2 + random.nextInt(50),
                -screenWidth / 2 + random.nextInt(50),
                screenWidth / 4 + random.nextInt(30),
                -screenWidth / 2 + random.nextInt(50),
                0 + random.nextInt(50), screenWidth / 2
                + random.nextInt(50),
                -screenWidth / 2 + random.nextInt(50),
                -screenWidth / 4 + random.nextInt(30)};
        // Some entries add a fixed shift after the jitter. For example, with height 1000 the
        // second is −500 + 0..49 + 50, so −450 to −401.
        topOffsets = new int[]{screenHeight / 3
                + random.nextInt(50), -screenHeight / 2
                + random.nextInt(50) + 50,
                -screenHeight / 4 + random.nextInt(50) + 70,
                screenHeight / 2 + random.nextInt(50),
                screenHeight / 4 + random.nextInt(30),
                -screenHeight / 2 + random.nextInt(50),
                screenHeight / 3 + random.nextInt(50) + 30,
                0 + random.nextInt(50), 0 + random.nextInt(50),
                -screenHeight / 4 - random.nextInt(30)};
        // Also set in onResume and cleared in onPause.
        visible = true;

        setContentView(R.layout.activity_bluetooth_list);

        avatarImage = (RoundedImageView) findViewById(R.id.device_image);
        // Sent on every onCreate; the callback receives this activity.
        HttpUtils.get(ApiUrls.DEVICE_LIST_URL, new DeviceListCallback(this));

        ringView1 = (ImageView) findViewById(R.id.iv_ring1);
        ringView2 = (ImageView) findViewById(R.id.iv_ring2);
        ringView3 = (ImageView) findViewById(R.id.iv_ring3);
        radarView = (ImageView) findViewById(R.id.iv_radar);

        titleText = (TextView) findViewById(R.id.tv_activity_title);
        titleText.setText("蓝牙搜索");

        // 关闭按钮
        searchButton = (ImageView) findViewById(R.id.iv_activity_left_function_view);
        searchButton.setOnClickListener(this);



        // 蓝牙服务。注意：SDK为4.3以上时使用，之前不做处理。
        if (Build.VERSION.SDK_INT >= 18) {
            // serviceBound is set right after the request, not on connect, so onDestroy and the
            // close and scan buttons unbind whenever a bind was requested. Each resets it to
            // false, so the service is never unbound twice.
            bindService(new Intent(BluetoothListActivity.this, BluetoothLeService.class), serviceConnection, Context.BIND_AUTO_CREATE);
            serviceBound = true;
        } else {
            // Confirming finishes the screen and dismisses the dialog.
            final PromptDialog pd = new PromptDialog(this);
            pd.title = "提示";
            pd.message = "您所使用的设备不支持蓝牙4.0";
            pd.setOnConfirmListener(new PromptDialog.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    finish();
                    if (pd.isShowing()) {
                        pd.dismiss();
                    }
                }
            });
            pd.show();
            pd.setupButtons();
        }
    }

    /** 蓝牙服务注册 */
    private final ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // bluetoothService is non-null only between the connect and disconnect callbacks.
            bluetoothService = ((BluetoothLeService.LocalBinder) iBinder).getService();
            bluetoothService.initialize();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            bluetoothService = null;
        }
    };

    /**
     * 广播处理
     */
    private final BroadcastReceiver bleReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.log("BluetoothListActivity", "蓝牙状态: " + intent.getAction());
            // Any of the registered actions starts a scan while scanning is false and a scanner
            // exists.
            if (!scanning && bluetoothScanner != null) {
                // 扫描中
                Logger.log("BluetoothListActivity", "蓝牙扫描中");
                bluetoothScanner.startScan();
            }
        }
    };


    @Override
    protected void onDestroy() {
        // Unbinds before super.onDestroy, and only when a bind is still recorded.
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        visible = false;

        // Pairs with the registerReceiver in onResume, so the receiver is never registered twice.
        unregisterReceiver(bleReceiver);

        if (bluetoothScanner != null) {
            bluetoothScanner.stopScan();
        }

        // Cancelled and nulled so no countdown keeps running while the screen is paused.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        visible = true;

        // Nine of the service's broadcast actions; the adapter state-change action is not included
        // here.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_READE");//添加读取命令
        intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_WRITE");//添加写入命令
        intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_CHANGE");//添加变化命令
        intentFilter.addAction("com.example.bluetooth.le.ACTION_INFO_RECEIVE");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_INFO_UPLOAED");
        registerReceiver(bleReceiver, intentFilter);

        // 雷达动画
        radarView.startAnimation(createPulseAnimation());
        // Each onResume queues messages 1000, 2000 and 3000, one, two and three seconds later, to
        // the handler.
        handler.sendEmptyMessageDelayed(1000, 1 * 1000);
        handler.sendEmptyMessageDelayed(2000, 2 * 1000);
        handler.sendEmptyMessageDelayed(3000, 3 * 1000);

        if (Build.VERSION.SDK_INT >= 18) {
            // State 3 shows the Bluetooth-off prompt, 2 and 1 show the two unsupported prompts,
            // and every other value builds a scanner.
            int state = BluetoothStateChecker.getState(this);
            // Any earlier dialog is dismissed before it is replaced, so repeated resumes do not
            // stack dialogs.
            if (promptDialog != null && promptDialog.isShowing()) {
                promptDialog.dismiss();
            }

            promptDialog = new PromptDialog(mActivity);
            switch (state) {
                case 3:
                    promptDialog.title = "提示";
                    promptDialog.message = "蓝牙设备未开启";
                    promptDialog.show();
                    promptDialog.setOnConfirmListener(new PromptDialog.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            finish();
                        }
                    });
                    break;

                // Java matches cases regardless of order, so default runs only for values other
                // than 1, 2 and 3, and its break keeps it from falling into case 2.
                default:
                    // A new scanner replaces the previous one on every resume that reaches this
                    // branch.
                    bluetoothAdapter = BluetoothStateChecker.getAdapter(getBaseContext());
                    bluetoothScanner = new BluetoothScanner(
                            bluetoothAdapter, new BluetoothScanner.BluetoothScanCallback() {
                        @Override
                        public void onDeviceFound(BluetoothDevice bluetoothDevice) {
                            // 检查是否已在列表里
                            boolean existing = false;
                            // A linear check over all known devices; once existing is true it
                            // stays true.
                            for (BluetoothDevice device: deviceList) {
                                if (device.getAddress().equalsIgnoreCase(bluetoothDevice.getAddress())) {
                                    existing = true;
                                }
                            }
                            if (!existing) {
                                deviceList.add(bluetoothDevice);
                                Logger.log("蓝牙列表", "设备：" + bluetoothDevice.getAddress());
                            }
                        }
                    });
                    bluetoothScanner.initialize();
                    break;

                case 2:
                    promptDialog.title = "提示";
                    promptDialog.message = "您的手机系统不支持蓝牙4.0";
                    promptDialog.show();
                    promptDialog.setOnConfirmListener(new PromptDialog.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            finish();
                            if (promptDialog != null && promptDialog.isShowing()) {
                                promptDialog.dismiss();
                                promptDialog = null;
                            }
                        }
                    });
                    break;

                case 1:
                    promptDialog.title = "提示";
                    promptDialog.message = "您的手机没有蓝牙";
                    promptDialog.show();
                    promptDialog.setOnConfirmListener(new PromptDialog.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            finish();
                            if (promptDialog != null && promptDialog.isShowing()) {
                                promptDialog.dismiss();
                                promptDialog = null;
                            }
                        }
                    });
                    break;
            }
        }

        // Null below API 18 or when the first resume found state 1, 2 or 3. A scanner built on an
        // earlier resume is still started here.
        if (bluetoothScanner != null) {
            bluetoothScanner.startScan();
        }
    }

    private BluetoothAdapter bluetoothAdapter;

    private BluetoothScanner bluetoothScanner;
    boolean scanning = false;

    /** 查询用户绑定信息 */
    static void getUserBindInfo(BluetoothListActivity activity, String productUuid, String deviceId) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("product_uuid", productUuid);
        params.put("device_id", deviceId);
        HttpUtils.post("https://gateway.example/h/service/getUserBindInfo", HttpUtils.buildParams(params),
                new UserBindInfoCallback(activity, productUuid, deviceId));
    }

    /** 绑定蓝牙设备 */
    static void bindDevice(BluetoothListActivity activity, String productUuid, String deviceId, String deviceName) {
        Logger.log("Product", "uuid = " + productUuid);
        Logger.log("Product", "device_id = " + deviceId);
        Logger.log("Product", "device_name = " + deviceName);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("product_uuid", productUuid);
        params.put("device_id", deviceId);
        params.put("device_name", deviceName);
        HttpUtils.post("https://gateway.example/h/service/bindBlueTooth", HttpUtils.buildParams(params),
                new BindDeviceCallback(activity, productUuid, deviceId));
    }

    /** 判断数据中是否含有设备标识 */
    static boolean containsDeviceIdentifier(byte[] data) {
        // Converts data and DEVICE_IDENTIFIER to strings, normalizes both, and tests for a
        // substring. A null data array throws on data.length.
        return StringUtils.normalize(ByteUtils.bytesToString(data, data.length))
                .contains(StringUtils.normalize(ByteUtils.bytesToString(BleConstants.DEVICE_IDENTIFIER,
                BleConstants.DEVICE_IDENTIFIER.length)));
    }

    /** 激活蓝牙设备 */
    static void activateDevice(BluetoothListActivity activity, String productUuid, String deviceId) {
        // Same parameters as getUserBindInfo, sent to the activation endpoint.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("product_uuid", productUuid);
        params.put("device_id", deviceId);
        HttpUtils.post("https://gateway.example/h/service/activateBlueTooth", HttpUtils.buildParams(params),
                new ActivateDeviceCallback(activity, productUuid, deviceId));
    }

    /** 根据设备id获取产品密钥 */
    static void getProductKey(BluetoothListActivity activity, String productUuid, String deviceId) {
        // ProductKeyCallback takes deviceId before productUuid, the reverse of the other
        // callbacks.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("product_uuid", productUuid);
        params.put("device_id", deviceId);
        HttpUtils.post("https://gateway.example/h/service/getPkeyByDeviceId", HttpUtils.buildParams(params),
                new ProductKeyCallback(activity, deviceId, productUuid));
    }

    /** 蓝牙未开启时弹出提示，返回蓝牙是否已开启 */
    static boolean checkBluetoothEnabled(final BluetoothListActivity activity) {
        // Only state 3 counts as off, so states 1 and 2 return true here.
        boolean enabled = BluetoothStateChecker.getState(activity) != 3;
        if (!enabled) {
            // Replaces any visible dialog; confirming the new one finishes the activity.
            if (activity.promptDialog != null && activity.promptDialog.isShowing()) {
                activity.promptDialog.dismiss();
            }
            activity.promptDialog = new PromptDialog(activity.mActivity);
            activity.promptDialog.title = "提示";
            activity.promptDialog.message = "蓝牙设备未开启";
            activity.promptDialog.show();
            activity.promptDialog.setOnConfirmListener(new PromptDialog.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    activity.finish();
                }
            });
        }
        return enabled;
    }

    /**
     * Builds a scale from 1× to 2.5× around the view's center and a fade from opaque to clear.
     * Both children repeat forever, and the set's 4000 ms duration is applied to each child.
     */
    static AnimationSet createPulseAnimation() {
        AnimationSet animationSet = new AnimationSet(true);


        ScaleAnimation radarAnimation = new ScaleAnimation(1.0f, 2.5f,
                1.0f, 2.5f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);


        radarAnimation.setDuration(4000);
        radarAnimation.setRepeatCount(Animation.INFINITE);


        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
        alphaAnimation.setRepeatCount(Animation.INFINITE);

        animationSet.setDuration(4000);
        animationSet.addAnimation(radarAnimation);
        animationSet.addAnimation(alphaAnimation);
        return animationSet;

    }


    /**
     * Cancelled and nulled in onPause.
     */
    CountDownTimer countDownTimer;
    /**
     * True from onCreate and onResume until onPause.
     */
    boolean visible;

    /**
     * The handler is given this activity; the delayed messages queued in onResume are delivered to
     * it.
     */
    Handler handler = new DelayedMessageHandler(this);

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Stops the ring and radar animations; onResume restarts the radar pulse.
     */
    @Override
    protected void onStop() {
        super.onStop();
        ringView1.clearAnimation();
        ringView2.clearAnimation();
        ringView3.clearAnimation();
        radarView.clearAnimation();
    }

    @Override
    public void onClick(View view) {
        // Both buttons dismiss the dialog, release BleConnectionUtils and unbind before leaving.
        // The scan button also opens CaptureActivity before finishing.
        switch (view.getId()) {
            case R.id.iv_activity_left_function_view: // 关闭界面
                if (promptDialog != null && promptDialog.isShowing()) {
                    promptDialog.dismiss();
                    promptDialog = null;
                }
                BleConnectionUtils.release();
                if (serviceBound) {
                    unbindService(serviceConnection);
                    serviceBound = false;
                }
                finish();
                break;

            case R.id.iv_activity_right_right_function_view: // 扫码搜索
                if (promptDialog != null && promptDialog.isShowing()) {
                    promptDialog.dismiss();
                    promptDialog = null;
                }
                BleConnectionUtils.release();
                if (serviceBound) {
                    unbindService(serviceConnection);
                    serviceBound = false;
                }
                startActivity(new Intent(BluetoothListActivity.this, CaptureActivity.class));
                finish();
                break;
        }
    }
}
