package com.jd.smart.activity.adddevice;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jd.smart.JDBaseFragmentActivty;
import com.jd.smart.R;
import com.jd.smart.activity.PromptDialog;
import com.jd.smart.activity.adddevice.fragment.ConfigTimeOutFragment;
import com.jd.smart.activity.adddevice.fragment.ScanResultFragment;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.ProductModel;
import com.jd.smart.model.dev.ScanDeviceModel;
import com.jd.smart.utils.NumberUtils;
import com.jd.smart.utils.PreferenceUtil;
import com.jd.smart.utils.WifiUtils;
import com.jd.smart.utils.bind.DeviceScanListener;
import com.jd.smart.utils.bind.DeviceScanner;
import com.jd.smart.utils.bind.WifiConfigManager;
import com.branoro.msmartsdk.openapi.MSmartMapListener;
import com.branoro.msmartsdk.openapi.MSmartSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The older Wi-Fi configuration page (products without the step pages, newdesc != 1): the user
 * enters the home network, the device is sent it (JDConfig one-key, or the vendor SDK when the
 * product's devices show a vendor access point), discovery runs every 3 s and the found devices
 * are listed in ScanResultFragment, where each is activated and bound. Nothing found within the
 * time limit shows ConfigTimeOutFragment.
 */
public class Step21Activity extends JDBaseFragmentActivty implements View.OnClickListener {
    static final long CONFIG_TIMEOUT_MS = 60 * 1000;

    public String productUuid;
    public ProductModel product;
    String action;
    String feedId;
    String deviceId;
    String deviceName;
    /** The product manual text the backend sent (getProductManual). */
    String scanCode;
    /** The QR text this page was opened from. */
    String qrCode;
    String wifiName;
    String wifiPassword;
    /** The network the vendor SDK flow rejoins after configuring: the form's Wi-Fi name. */
    String deviceWifiName;
    String mideaSsidPrefix;
    String mideaAccessToken;
    boolean mideaActivated;

    EditText wifiNameEdit;
    EditText wifiPasswordEdit;
    /** The phone's network the form was last filled with: a network typed in stays until the phone joins another. */
    String phoneSsid;
    WifiManager wifiManager;
    WindowManager windowManager;
    WindowManager.LayoutParams overlayLayoutParams;
    View overlayView;

    final Handler scanHandler = new ConfigHandler(this);
    final ArrayList<ScanDeviceModel> scanDevices = new ArrayList<ScanDeviceModel>();
    MSmartMapListener mapListener;
    private WifiConfigUploader uploader;
    private boolean configRunning;
    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (configRunning && (scanDevices.isEmpty() || ("reset_wifi".equals(action) && !TextUtils.isEmpty(feedId)))) {
                reportConfigEvent(Step21Activity.this, "isDiscovery", "0", "设备发现超时");
                stopAllConfig();
                showFragment(ConfigTimeOutFragment.newInstance(product));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_step21);
        // Made again (the phone turned) over its found list or time-out page: that page is shown
        // without the form, as before.
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) != null) {
            findViewById(R.id.layout_form).setVisibility(View.GONE);
        }
        Bundle extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        product = (ProductModel) getIntent().getSerializableExtra("product_model");
        productUuid = extras.getString("product_uuid", product == null ? null : product.getProduct_uuid());
        action = extras.getString("action");
        feedId = extras.getString("feed_id");
        deviceId = extras.getString("device_id");
        deviceName = extras.getString("deviceName");
        qrCode = extras.getString("qr_code");
        mideaSsidPrefix = extras.getString("midea_ssid_prefix");
        mideaAccessToken = extras.getString("midea_token");
        mapListener = new DeviceDiscoveryListener(this);
        uploader = WifiConfigUploader.create(productUuid, extras.getInt("bindType", 0));

        ((TextView) findViewById(R.id.tv_title)).setText(product == null ? "添加设备" : "添加" + product.getName());
        findViewById(R.id.iv_left).setOnClickListener(this);
        wifiNameEdit = (EditText) findViewById(R.id.et_wifi_name);
        wifiPasswordEdit = (EditText) findViewById(R.id.et_wifi_passwd);
        ((CheckBox) findViewById(R.id.cb_show_passwd)).setOnCheckedChangeListener(new PasswordVisibilityListener(this));
        findViewById(R.id.btn_config).setOnClickListener(this);
        findViewById(R.id.tv_wifi_settings).setOnClickListener(new OpenWifiSettingsListener(this));
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("product_uuid", productUuid);
        HttpUtils.post("https://gateway.example/c/service/getProductManual", HttpUtils.buildEntity(params), new OperationWebLoader(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // also on return from the system's Wi-Fi settings: a network switched there replaces the one shown
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        String ssid = info == null || info.getSSID() == null ? "" : info.getSSID().replaceAll("^\"|\"$", "");
        if (!ssid.isEmpty() && !"<unknown ssid>".equals(ssid) && !ssid.equals(phoneSsid)) {
            phoneSsid = ssid;
            wifiNameEdit.setText(ssid);
            wifiPasswordEdit.setText(PreferenceUtil.getValue(this, "pref_user", ssid, ""));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                onBackPressed();
                break;
            case R.id.btn_config:
                startConfig();
                break;
            default:
                break;
        }
    }

    /** Reads the network from the form and starts sending it and looking for the device. */
    void startConfig() {
        wifiName = wifiNameEdit.getText().toString().trim();
        deviceWifiName = wifiName;
        wifiPassword = wifiPasswordEdit.getText().toString();
        if (TextUtils.isEmpty(wifiName)) {
            PromptDialog dialog = new PromptDialog(this, R.style.jdPromptDialog);
            dialog.title = "提示";
            dialog.message = "请先连接Wi-Fi网络";
            dialog.setConfirmListener(new OpenWifiSettingsListener2(this, dialog));
            dialog.setCancelListener(new DismissDialogListener(this, dialog));
            dialog.show();
            return;
        }
        stopAllConfig();
        scanDevices.clear();
        configRunning = true;
        findViewById(R.id.layout_configuring).setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(mideaSsidPrefix)) {
            new Thread(new DeviceBindRunnable(this, deviceName), "vendor-config").start();
        } else {
            new ConnectThread(this).start();
        }
        scanHandler.postDelayed(timeoutRunnable, CONFIG_TIMEOUT_MS);
    }

    /** Sends the network with the one-key configuration (the product's secret as token). */
    void startSmartConfig(String ssid, String password) {
        WifiConfigManager.getInstance().startWifiConfig(ssid, password,
                product == null || product.getSecret_key() == null ? "" : product.getSecret_key());
        scanHandler.sendMessage(scanHandler.obtainMessage(1001, "0"));
    }

    /** Discovery every 3 s; each round's devices go to the result list. */
    void startDeviceScan() {
        DeviceScanner.getInstance().startDeviceSearch(this, new DeviceScanListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onDevicesFound(List<ScanDeviceModel> models) {
                if (!configRunning) {
                    return;
                }
                for (ScanDeviceModel m : models) {
                    if (!scanDevices.contains(m)) {
                        scanDevices.add(m);
                    }
                }
                filterScanDevicesByDeviceId();
                if ("reset_wifi".equals(action) && !TextUtils.isEmpty(feedId)) {
                    for (ScanDeviceModel m : scanDevices) {
                        if (feedId.equals(m.getFeedid())) {
                            showConfigSuccessDialog();
                            return;
                        }
                    }
                    return;
                }
                if (!scanDevices.isEmpty()) {
                    scanHandler.sendMessage(scanHandler.obtainMessage(101, new ArrayList<ScanDeviceModel>(scanDevices)));
                }
            }

            @Override
            public void onStop() {
            }
        });
    }

    /** When the page was opened for one device (device_id), other devices are dropped. */
    void filterScanDevicesByDeviceId() {
        if (TextUtils.isEmpty(deviceId)) {
            return;
        }
        Iterator<ScanDeviceModel> it = scanDevices.iterator();
        while (it.hasNext()) {
            if (!deviceId.equalsIgnoreCase(NumberUtils.toDeviceId(it.next().getMac()))) {
                it.remove();
            }
        }
    }

    /** The vendor SDK found its device: the list shows what was found so far. */
    public void showFoundDevices() {
        if (!scanDevices.isEmpty()) {
            showScanResult(new ArrayList<ScanDeviceModel>(scanDevices));
        }
    }

    void showScanResult(ArrayList<ScanDeviceModel> devices) {
        scanHandler.removeCallbacks(timeoutRunnable);
        findViewById(R.id.layout_configuring).setVisibility(View.GONE);
        // write mode of the list: a LAN device found by discovery is given its feed over JDLink (2),
        // a vendor SDK device is activated and bound by its id (4)
        showFragment(ScanResultFragment.newInstance(devices, product, TextUtils.isEmpty(mideaSsidPrefix) ? 2 : 4));
    }

    public void showFragment(Fragment fragment) {
        if (isFinishing()) {
            return;
        }
        findViewById(R.id.layout_form).setVisibility(View.GONE);
        findViewById(R.id.fragment_container).setVisibility(View.VISIBLE);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commitAllowingStateLoss();
    }

    void showConfigSuccessDialog() {
        stopAllConfig();
        if (isFinishing()) {
            return;
        }
        PromptDialog dialog = new PromptDialog(this, R.style.jdPromptDialog);
        dialog.title = "提示";
        dialog.message = (product == null ? "" : product.getName()) + "配置wifi成功";
        dialog.setConfirmListener(new DialogDismissListener(this, dialog));
        dialog.show();
        dialog.setCancelVisibility(View.GONE);
    }

    /** Stops sending, discovery and the vendor SDK; the found list stays. */
    public void stopAllConfig() {
        boolean wasRunning = configRunning;
        configRunning = false;
        scanHandler.removeCallbacks(timeoutRunnable);
        DeviceScanner.getInstance().stopScan();
        WifiConfigManager.getInstance().release();
        if (wasRunning && !TextUtils.isEmpty(mideaSsidPrefix)) {
            MSmartSDK.getInstance().getThirdManager().stopConfigureMscDevice();
        }
    }

    WifiConfiguration findWifiConfiguration(String ssid) {
        return WifiUtils.findConfiguration(ssid);
    }

    /** The QR text this page was opened from. */
    public String getQrCode() {
        return qrCode;
    }

    public void reportConfigEvent(Context context, String key, String value, String errorLog) {
        uploader.reportErrorDetail(context, key, value, errorLog, null);
    }

    public void reportConfigEvent(Context context, String key, String value, String errorLog, String feedId) {
        uploader.reportErrorDetail(context, key, value, errorLog, feedId);
    }

    /** Shows configuration steps in an overlay when the debug log is on. */
    public void showDebugToast(String message) {
        if (JdLog.debugLogEnabled) {
            runOnUiThread(new ShowLogRunnable(this, message));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopAllConfig();
        if (overlayView != null && windowManager != null) {
            try {
                windowManager.removeView(overlayView);
            } catch (RuntimeException e) {
                JdLog.logThrowable(e);
            }
            overlayView = null;
        }
    }
}
