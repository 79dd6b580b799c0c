/*
 * Screen that searches for nearby Bluetooth LE devices behind an expanding-ring animation.
 * onResume starts the rings and, from Android 4.3 up, registers bleReceiver for the filter from
 * BleService.b() plus the F0 and F4 sendback actions. checkBleState then either prompts about
 * missing, unsupported or disabled Bluetooth, or passes the user pin to the application's BLE
 * manager and starts a scan that ScanRunnable ends after 100 s. onPause stops the scan and
 * unregisters the receiver, and onStop clears the rings. bindDevice posts the activate-and-bind
 * request, while matchesHeader and extractDeviceName are helpers over scan records and names.
 */
package com.jd.smart.activity.ble;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.smart.JDApplication;
import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.activity.PromptDialog;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.ble.BleCommandBuilder;
import com.jd.smart.ble.BleUtils;
import com.jd.smart.log.JdLog;
import com.jd.smart.utils.BluetoothPopupUtil;
import com.jd.smart.utils.HexUtils;
import com.jd.smart.utils.NumberUtils;
import com.jd.smart.utils.ScreenUtils;
import com.jd.smart.view.RoundedImageView;
import com.xtremeprog.sdk.ble.BleService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class BleListActivity extends JDBaseActivity implements View.OnClickListener {
    RoundedImageView avatarView;
    ImageView ring0View;
    ImageView ring1View;
    ImageView ring2View;
    private ImageView ring3View;
    private ImageView backButton;
    private TextView titleView;

    private boolean scanning;

    private ScanRunnable scanTask;

    List<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();

    String deviceAddress;

    /**
     * Re-read from the application's getBleManager whenever scanning is toggled or the state check
     * passes. setScanning and ScanRunnable check it for null before use.
     */
    com.xtremeprog.sdk.ble.v bleConnection;

    PromptDialog currentPromptDialog;

    String pendingAddress;

    /** 动画的中心点与左上角的偏移量 */
    int[] ringOffsetsX;
    /**
     * Both arrays hold ten values built together in initRingOffsets, so index i of the X array
     * pairs with index i of the Y array.
     */
    int[] ringOffsetsY;

    Handler handler = new BleListAnimationHandler(this);

    private final BroadcastReceiver bleReceiver = new BleListReceiver(this);

    long startTime;
    /**
     * Made visible in onCreate only when JdLog.timestampEnabled is set.
     */
    TextView logView;

    /**
     * 激活并绑定蓝牙设备
     *
     * @param forceBind "1"为强制绑定
     */
    final void bindDevice(String productUuid, String deviceId, String forceBind) {

        Map<String, Object> param = new HashMap<>();
        param.put("product_uuid", productUuid);
        param.put("device_id", deviceId);
        param.put("force_bind", forceBind);

        // BindDeviceResponseHandler receives the same product UUID and device ID, so its callbacks
        // can refer to the device being bound.
        HttpUtils.post("https://gateway.example/h/service/activateAndBindBlueTooth", HttpUtils.buildParams(param),
                new BindDeviceResponseHandler(this, productUuid, deviceId));
    }

    /* 扫描是否有此蓝牙设备 */
    boolean matchesHeader(byte[] scanRecord) {
        // Both the scan record and BleCommandBuilder.head are rendered with bytesToHex and
        // normalised the same way, so the test is a text search. scanRecord must be non-null,
        // since its length is read directly.
        String device = NumberUtils.normalizeHex(HexUtils.bytesToHex(scanRecord, scanRecord.length));
        String header = NumberUtils.normalizeHex(
                HexUtils.bytesToHex(BleCommandBuilder.head, BleCommandBuilder.head.length));
        if (device.contains(header)) {
            return true;
        } else {
            return false;
        }
    }

    /* 处理设备UUID */
    String extractDeviceName(String fullName) {
        // Splits on single spaces, drops the first two tokens and joins the rest with no
        // separator; for example "A B 12 34" gives "1234". A null or empty name, a single token,
        // or exactly two tokens all yield "".
        if (!TextUtils.isEmpty(fullName)) {
            String[] array = fullName.split(" ");
            if (array != null && array.length >= 2) {
                String[] uuids = new String[array.length - 2];
                System.arraycopy(array, 2, uuids, 0, array.length - 2);
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < uuids.length; i++) {
                    sb.append(uuids[i]);
                }
                return sb.toString();
            }
        }
        return "";
    }

    private void setScanning(boolean enable) {
        // The scan timeout is cancelled and scanTask replaced before the null check, so even a
        // call made without a manager clears the old timeout.
        bleConnection = ((JDApplication)getApplication()).getBleManager();
        handler.removeCallbacks(scanTask);
        scanTask = new ScanRunnable();

        if (bleConnection == null)
            return;

        if (enable) {
            // If nothing cancels it first, scanTask ends the scan after 100000 ms, that is 100 s;
            // the next setScanning call always removes it.
            handler.postDelayed(scanTask, 100000);
            if (bleConnection != null) {
                bleConnection.a();
                scanning = true;
            }
        } else {
            scanning = false;
            if (bleConnection != null) {
                bleConnection.b();
            }
        }
    }

    /**
     * 生成各圆环位置的随机偏移量
     */
    private void initRingOffsets() {
        int screenWidth = ScreenUtils.getScreenWidth();
        int screenHeight = ScreenUtils.getScreenHeight();

        // left and top are the screen width minus 100 dp and the height minus 300 dp, in pixels.
        // Each offset is a fraction of these plus random jitter below 50 or 30; for example, with
        // left = 600 the first X offset lies in 300..349.
        int left = screenWidth - ScreenUtils.dpToPx(getApplicationContext(), 100.0F);
        int top = screenHeight - ScreenUtils.dpToPx(getApplicationContext(), 300.0F);
        Random random = new Random();
        ringOffsetsX = new int[]{left / 2 + random.nextInt(50), 0 + random.nextInt(50), left / 2 + random.nextInt(50),
                -left / 2 + random.nextInt(50), left / 4 + random.nextInt(30), -left / 2 + random.nextInt(50),
                0 + random.nextInt(50), left / 2 + random.nextInt(50), -left / 2 + random.nextInt(50),
                -left / 4 + random.nextInt(30)};

        ringOffsetsY = new int[]{top / 3 + random.nextInt(50), -top / 2 + random.nextInt(50) + 50,
                -top / 4 + random.nextInt(50) + 70, top / 2 + random.nextInt(50), top / 4 + random.nextInt(30),
                -top / 2 + random.nextInt(50), top / 3 + random.nextInt(50) + 30, 0 + random.nextInt(50),
                0 + random.nextInt(50), -top / 4 - random.nextInt(30)};
    }

    /**
     * 检查蓝牙状态，可用时开始扫描
     */
    private void checkBleState() {
        int state = BleUtils.getBleState(this);
        // Any dialog still showing is dismissed first so only one prompt is on screen, and a fresh
        // dialog is built even when the default branch needs none.
        if (currentPromptDialog != null && currentPromptDialog.isShowing()) {
            currentPromptDialog.dismiss();
        }
        currentPromptDialog = new PromptDialog(activity, R.style.jdPromptDialog);
        // Matching the prompt texts, 1 means no Bluetooth, 2 means no Bluetooth 4.0 support and 3
        // means Bluetooth is off. Any other state starts scanning.
        switch (state) {
            case 1:
                currentPromptDialog.title = "提示";
                currentPromptDialog.message = "您的手机没有蓝牙";
                currentPromptDialog.show();
                currentPromptDialog.setConfirmListener(new BleListBackButtonListener(this));
                break;
            case 2:
                currentPromptDialog.title = "提示";
                currentPromptDialog.message = "您的手机系统不支持蓝牙4.0";
                currentPromptDialog.show();
                currentPromptDialog.setConfirmListener(new BleListBackClickListener(this));
                break;
            case 3:
                currentPromptDialog.title = "提示";
                currentPromptDialog.message = "是否允许微联开启您的蓝牙";
                currentPromptDialog.show();
                currentPromptDialog.setConfirmListener(new BleListBluetoothSettingsListener(this));
                break;
            default:
                // The user pin is handed to the manager before setScanning(true) starts the scan
                // and its 100 s timeout.
                bleConnection = ((JDApplication)getApplication()).getBleManager();
                bleConnection.b(JDApplication.getInstance().getUserPin());
                setScanning(true);
                break;
        }

    }

    /**
     * 开始圆环扩散动画
     */
    private void startRingAnimation() {
        // ring3 starts at once, while the handler receives messages 1000, 2000 and 3000 after 1, 2
        // and 3 seconds.
        ring3View.startAnimation(createRingAnimation());

        handler.sendEmptyMessageDelayed(1000, 1000);
        handler.sendEmptyMessageDelayed(2000, 2000);
        handler.sendEmptyMessageDelayed(3000, 3000);
    }

    /**
     * 停止圆环动画
     */
    private void stopRingAnimation() {
        ring0View.clearAnimation();
        ring1View.clearAnimation();
        ring2View.clearAnimation();
        ring3View.clearAnimation();
    }

    final AnimationSet createRingAnimation() {
        // The set shares one interpolator and scales from 1x to 2.5x about the view's centre while
        // fading alpha from 1 to 0, both repeating endlessly. The alpha step has no duration of
        // its own; as.setDuration(4000) gives both children 4000 ms.
        AnimationSet as = new AnimationSet(true);

        ScaleAnimation mScaleAnimation = new ScaleAnimation(1.0f, 2.5f, 1.0f, 2.5f, Animation.RELATIVE_TO_SELF, .5f,
                Animation.RELATIVE_TO_SELF, .5f);
        mScaleAnimation.setDuration(4000);
        mScaleAnimation.setRepeatCount(Animation.INFINITE);

        AlphaAnimation mAlphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        mAlphaAnimation.setRepeatCount(Animation.INFINITE);

        as.setDuration(4000);
        as.addAnimation(mScaleAnimation);
        as.addAnimation(mAlphaAnimation);

        return as;
    }

    final boolean checkBluetoothEnabled() {
        // Returns false only for state 3, after replacing any showing dialog with a prompt leading
        // to BluetoothSettingsClickListener; states 1 and 2 still return true.
        boolean enabled = true;
        int state = BleUtils.getBleState(this);
        // 3 表示蓝牙未开启
        if (state == 3) {
            enabled = false;
        }
        if (!enabled) {
            if (currentPromptDialog != null && currentPromptDialog.isShowing()) {
                currentPromptDialog.dismiss();
            }
            currentPromptDialog = new PromptDialog(activity, R.style.jdPromptDialog);
            currentPromptDialog.title = "提示";
            currentPromptDialog.message = "是否允许微联开启您的蓝牙";
            currentPromptDialog.show();
            currentPromptDialog.setConfirmListener(new BluetoothSettingsClickListener(this));
        }
        return enabled;
    }

    /**
     * Scan timeout posted by setScanning(true): it clears the scanning flag and calls b() on the
     * connection when one is present.
     */
    private class ScanRunnable implements Runnable {

        @Override
        public void run() {
            scanning = false;
            if (bleConnection != null) {
                bleConnection.b();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Popups are dismissed and b(deviceAddress) is called on the connection before
        // super.onBackPressed runs.
        BluetoothPopupUtil.dismissAllPopups();
        if (bleConnection != null) {
            bleConnection.b(deviceAddress);
        }

        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ble_list);
        startTime = System.currentTimeMillis();
        initRingOffsets();
        logView = (TextView)findViewById(R.id.tv_log);
        if (JdLog.timestampEnabled) {
            logView.setVisibility(View.VISIBLE);
        }
        avatarView = (RoundedImageView)findViewById(R.id.iv_avatar);
        ring0View = (ImageView)findViewById(R.id.iv_ring0);
        ring1View = (ImageView)findViewById(R.id.iv_ring1);
        ring2View = (ImageView)findViewById(R.id.iv_ring2);
        ring3View = (ImageView)findViewById(R.id.iv_ring3);
        titleView = (TextView)findViewById(R.id.tv_title);

        titleView.setText("蓝牙搜索");

        backButton = (ImageView)findViewById(R.id.iv_left);
        backButton.setOnClickListener(this);

        // Below Android 4.3 (API 18) a prompt with no cancel button is shown. The same version
        // check also skips the receiver and scanning work in onResume and onPause.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            PromptDialog promptDialog = new PromptDialog(this, R.style.jdPromptDialog);
            promptDialog.title = "提示";
            promptDialog.message = "手机系统需在安卓4.3及以上";
            promptDialog.setConfirmListener(new BleListDialogClickListener(this, promptDialog));
            promptDialog.show();
            promptDialog.setCancelVisibility(View.GONE);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BluetoothPopupUtil.dismissAllPopups();
    }


    @Override
    protected void onPause() {
        super.onPause();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // bleReceiver is final and set at construction, so on API 18+ this branch always runs,
            // matching the registration in onResume.
            if (bleReceiver != null) {
                JdLog.logAndPersist("BluetoothDevice", "停止扫描移除任务");
                // setScanning(false) already replaces scanTask with a new runnable that is never
                // posted, so the removeCallbacks below targets that one before the field is
                // cleared.
                setScanning(false);
                unregisterReceiver(bleReceiver);
                handler.removeCallbacks(scanTask);
                scanTask = null;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rings restart on every resume and are cleared again in onStop.
        startRingAnimation();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // The F0 and F4 sendback actions are added to the filter returned by BleService.b()
            // before registering.
            IntentFilter filter = BleService.b();
            filter.addAction("com.example.bluetooth.le.ACTION_F0_SENDBACK");
            filter.addAction("com.example.bluetooth.le.ACTION_F4_SENDBACK");
            registerReceiver(bleReceiver, filter);
            checkBleState();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopRingAnimation();
    }
}
