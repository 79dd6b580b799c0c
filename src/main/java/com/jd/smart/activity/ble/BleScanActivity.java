/*
 * Runs a Bluetooth LE search page: a scan result is kept once if its advertisement has a
 * service-UUID record accepted by BleUtils.matchesHeader and a manufacturer record. The first
 * eight results appear as popups around the compass, later ones in a ListView, while rings animate
 * and a 30-second timer runs. requestConnect reads the manufacturer bytes into deviceBleId and the
 * static protocol byte on BleCommandBuilder, stops scanning and connects. After service discovery,
 * onBleServiceDiscovered sends the reset command (protocol 0) or a device-info request (protocol
 * 1); onDataReceived then swaps public keys, turns on encoding and posts the reported product to
 * the bind service. foundDevices and bleDevices grow in step and are cleared together, and the
 * broadcast receiver lives from onResume to onPause.
 */
package com.jd.smart.activity.ble;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jd.smart.JDApplication;
import com.jd.smart.JDBaseActivity;
import com.jd.smart.R;
import com.jd.smart.activity.BloodPressureActivity;
import com.jd.smart.activity.BloodSugarActivity;
import com.jd.smart.activity.BodyFatActivity;
import com.jd.smart.activity.ModelProductWebviewActivity;
import com.jd.smart.activity.PromptDialog;
import com.jd.smart.activity.SleepActivity;
import com.jd.smart.activity.SportsActivity;
import com.jd.smart.activity.TreadmillActivity;
import com.jd.smart.ble.BleCommandBuilder;
import com.jd.smart.ble.BleUtils;
import com.jd.smart.fragment.health.OwnerMsgChecker;
import com.jd.smart.http.HttpUtils;
import com.jd.smart.jdlink.JDLinkBle;
import com.jd.smart.log.JdLog;
import com.jd.smart.model.ProductModel;
import com.jd.smart.model.ble.BleDevice;
import com.jd.smart.model.ble.BleTLV;
import com.jd.smart.utils.BluetoothPopupUtil;
import com.jd.smart.utils.HexUtils;
import com.jd.smart.utils.ScreenUtils;
import com.jd.smart.utils.bind.BindManager;
import com.jd.smart.view.RoundedImageView;
import com.weltetia.cloud.jbox.utils.MobJaAgentProxy;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.xtremeprog.sdk.ble.AdRecord;
import com.xtremeprog.sdk.ble.BleService;
import com.xtremeprog.sdk.ble.BluetoothLeDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 蓝牙设备的搜索及绑定页面
 */
public class BleScanActivity extends JDBaseActivity implements View.OnClickListener {
    // 判断当前的Activity是否处于活动状态
    boolean isActive;
    // 用户是否主动点击了搜索
    private boolean userStartedScan;
    // 列表是否锁定
    boolean listLocked;

    // 动画偏移量
    private int[] ringXOffsets;
    /**
     * Pairs with ringXOffsets by index: slot i places the popup of the (i+1)th found device.
     * initRingOffsets fills ten slots in each array, but addDeviceView uses at most the first
     * eight.
     */
    private int[] ringYOffsets;
    /**
     * Text is appended here only through appendLog, and only while JdLog.timestampEnabled is set,
     * so in normal runs the view stays empty.
     */
    private TextView logText;// 提示文字： 搜索日志信息
    // 罗盘搜索提示
    private TextView compassScanHintText, compassScanSuffixText;
    // 罗盘搜索到设备数量
    private TextView compassScanCountText;
    // 列表搜索提示
    private TextView listScanHintText, listScanSuffixText;
    // 罗盘没有找到设备
    TextView compassNotFoundText;
    // 列表没有找到设备
    TextView notFoundListText;
    // 罗盘中间的图标
    private RoundedImageView avatarImage;
    // 倒计时
    TextView listCountdownText, compassCountdownText;
    ProgressBar scanProgressBar;
    // 正在连接的设备上的进度条
    ProgressBar progressBar;

    // 罗盘搜索
    LinearLayout compassSearchLayout, compassSearchingLayout;
    // 列表搜索
    LinearLayout listSearchLayout, listSearchingLayout;
    /**
     * Label of the compass search button; resetSearchViews changes it to 重新搜索 once isActive is
     * false.
     */
    private TextView compassSearchText;
    // 罗盘和扫描的设备列表在页面上的切换
    private FrameLayout scanListLayout;
    // 设备列表
    private ListView listView;

    private ImageView backButton;
    private TextView titleText;
    // 标题栏
    private RelativeLayout titleLayout;
    // 罗盘上的水波纹， 从小变大动画效果
    private ImageView ring3Image;
    /**
     * ring3Image is started at once by startRingAnimation; these three are cleared together with
     * it in stopRingAnimation.
     */
    ImageView ring0Image, ring1Image, ring2Image;
    /**
     * Set once in onCreate and not reset by initBle, so the duration reported when the first
     * device is found is measured from page creation.
     */
    private long scanStartTime;
    private TextView scanCountText;
    /**
     * Built lazily in startScanTimer (30000 ms total, 1000 ms interval); cancelScanTimer sets it
     * back to null, so the next start builds a new timer.
     */
    private CountDownTimer scanTimer;// 用于倒计时的定时器
    /**
     * Used to drop duplicate results through contains; its size picks compass popups (1 to 8) or
     * the list (9 and up), and it sets the title bar style.
     */
    private List<BluetoothDevice> foundDevices;// 所有搜索到的设备
    /**
     * Grows in the same step as foundDevices, so index i in both refers to the same device;
     * DeviceListAdapter reads rows from this list.
     */
    private List<BleDevice> bleDevices;// 搜索到的设备及其产品信息
    DeviceListAdapter listAdapter;
    /**
     * Reassigned from JDApplication.getBleManager in setScanEnabled and initBle, and can be null,
     * so each use checks it first.
     */
    com.xtremeprog.sdk.ble.v bleService;// 服务所提供的接口
    /**
     * Filled by requestConnect from the advertisement's manufacturer data, then sent as the device
     * id in bindDevice (via onF0Response) and activateAndBindBle.
     */
    private String deviceBleId;// 设备的BLE标识
    /**
     * Gets EVENT_SEND_NEXT_PACKET and EVENT_SEND_TIMEOUT from the packet sender,
     * EVENT_CONNECT_TIMEOUT is removed on back press, and MSG_START_ANIMATION_1 to 3 come from the
     * ring animation; the handling lives in ScanActivityHandler.
     */
    Handler handler = new ScanActivityHandler(this);
    /**
     * Written from several places: requestConnect after a successful connect call, the ADDRESS
     * extra in onBleServiceDiscovered and onDataReceived, and JDApplication.getUserPin in initBle
     * and sendBleValue.
     */
    String deviceAddress;// 用于配对的设备地址
    /**
     * Set in onBleServiceDiscovered, or lazily in sendBleValue when still null; sendBleValue
     * writes nothing while it is null.
     */
    private com.xtremeprog.sdk.ble.g writeService;// 用于向设备写数据的特征值
    // 接受来自于蓝牙BLE模块发送给手机端的数据
    // 广播接收者
    private BroadcastReceiver bleReceiver = new BleScanReceiver(this);
    // 提示对话框
    PromptDialog promptDialog;
    // 待发送的数据包
    List<byte[]> pendingPackets;
    //用于标记手机主动发送数据
    boolean isSendingPackets;
    //发送的时候的包的下标
    int packetIndex;
    
    @Override
    public void onClick(View v) {
        // Both not-found links open the same help page; the list and compass search buttons both
        // lead to a new scan.
        switch (v.getId()) {
            case R.id.iv_left:// 返回
                onBackPressed();
                break;
            case R.id.tv_compass_not_found:// 罗盘
            case R.id.tv_list_not_found: {// 跳转到常见问题页面
                // The help page gets its title through the name extra and its address through the
                // url extra.
                Intent intent = new Intent(activity, ModelProductWebviewActivity.class);
                intent.putExtra("name", "常见问题");
                intent.putExtra("url", "http://storage.example/testsmartcloud/20160114_bleHelp.html");
                startPage(intent);
            }
            break;
            // No break here: after hiding the list, control falls through to the compass case, so
            // both buttons end the current connection and restart the scan in the same way.
            case R.id.layout_list_search:// 列表,隐藏列表
                scanListLayout.setVisibility(View.GONE);
            case R.id.layout_compass_search:// 罗盘,表针搜索状态
                // 断开当前的连接
                if (bleService != null && deviceAddress != null) {
                    // 断开蓝牙设备
                    bleService.b(deviceAddress);
                }
                // Marks the scan as user-started so that it resumes if Bluetooth has to be enabled
                // first (the enable request's answer, or the STATE_ON and TURNING_ON broadcasts).
                userStartedScan = true;
                // initBle clears earlier results and starts the timer, animation and scan, or asks
                // to turn Bluetooth on first.
                initBle();
            break;
            default:
                break;
        }
    }

    // 设置列表和罗盘搜索过程当中的各种提示文字
    private void updateScanState(int state) {
        // Null-safe count, since this can run before foundDevices exists; 0 is shown in that case.
        int deviceCount = (foundDevices == null) ? 0 : foundDevices.size();
        // 0 is the idle prompt, 1 is searching or found, 3 is search ended; any other value
        // changes only the list header lines at the end.
        if (state == 0) {
            compassScanHintText.setText("点击『开始搜索』即可搜索设备");
            compassScanCountText.setText("");
            compassScanSuffixText.setText("");
        } else if (state == 1) {
            // While eight or fewer are found the compass line shows the count, e.g. the fifth
            // device gives 已搜索到 5 个待添加设备，点击设备即可添加.
            if (deviceCount <= 8) {
                compassScanHintText.setText("已搜索到 ");
                compassScanCountText.setText(deviceCount + "");
                compassScanSuffixText.setText(" 个待添加设备，点击设备即可添加");
            } else if (deviceCount > 8 && !listLocked) {// 待添加的设备已经超过8台但是列表没有锁住
                // 设备数量>8时切换到列表页面

                BluetoothPopupUtil.dismissAllPopups();
                // From the ninth device the compass popups are removed, the title turns white and
                // the list is shown; if listLocked is set nothing here changes for that state.
                updateTitleBarStyle();
                scanListLayout.setVisibility(View.VISIBLE);
                listAdapter.notifyDataSetChanged();
            }
        } else if (3 == state) {// 当前的罗盘搜索已经结束
            compassScanHintText.setText("搜索结束，共搜索到 ");
            compassScanCountText.setText(deviceCount + "");
            compassScanSuffixText.setText(" 个待添加设备");
        }
        // The list header count is refreshed in every state, so it stays right even while the list
        // is hidden.
        listScanHintText.setText("已搜索到 ");
        scanCountText.setText(deviceCount + "");
        listScanSuffixText.setText(" 个待添加设备");
    }

    // 将TLV数据编码、分包之后进行发送
    private void sendTlv(int sequenceId, BleTLV bleTLV) {
        // Logs the sequence id and TLV before anything is encoded.
        JdLog.logAndPersist("BleScanActivity", " type = " + sequenceId + "bleTLV = " + bleTLV.toString());
        if (bleTLV != null) {
            // The TLV is encoded under the sequence id (3 for the app public key in
            // onDataReceived), split into packets, and handed to queuePackets to start sending.
            byte[] value = BleUtils.encodeTlv(sequenceId, bleTLV);
            queuePackets(BleUtils.splitPackets(value));
        }
    }

    /**
     * Called when ble devices are found by scanning.
     * It will add ble device icons in compass.
     */
    // 搜索到可用设备的时候, 添加设备界面
    private void addDeviceView(BluetoothLeDevice bleLeDevice, ProductModel bleDevice) {

        // Called after the device was added, so size is at least 1 and size - 1 is the slot: the
        // third device uses ringXOffsets[2] and ringYOffsets[2]. From the ninth on no popup is
        // made; the list shows it instead.
        if (foundDevices.size() <= Math.min(8, ringXOffsets.length)) {
            // 动态添加
            View deviceView = BluetoothPopupUtil.showPopup(activity, (View) avatarImage.getParent(),
                    ringXOffsets[foundDevices.size() - 1], ringYOffsets[foundDevices.size() - 1]);
            // 加载具体的控件
            TextView bleNameText = (TextView) deviceView.findViewById(R.id.tv_name);
            RoundedImageView bleIconImage = (RoundedImageView) deviceView.findViewById(R.id.iv_icon);
            ProgressBar progressBar = (ProgressBar) deviceView.findViewById(R.id.progress_bar);
            // The popup's own progress bar starts hidden and is handed to the click listener,
            // which decides when to show it.
            progressBar.setVisibility(View.GONE);
            // bleDevice 当前详细设备类型的实体Bean
            if (bleDevice != null) {
                bleNameText.setText(bleDevice.getName());
                ImageLoader.getInstance().displayImage(bleDevice.getImg_url(), bleIconImage);
            } else {
                // 使用蓝牙设备名称
                bleNameText.setText(bleLeDevice.f());
                // With no product info the popup shows the device's advertised name with the
                // default icon.
                bleIconImage.setImageResource(R.drawable.ble_icon_default);
            }
            // Each popup gets its own listener bound to this device and its own progress bar.
            deviceView.setOnClickListener(new ConnectDeviceClickListener(BleScanActivity.this, bleLeDevice, progressBar));
        }
    }

    /**
     * Holds the row's child views so a recycled row skips the findViewById lookups.
     */
    static class DeviceViewHolder {
        ImageView iconView;
        TextView nameView;
        TextView addView;
        ProgressBar progressView;
    }

    /**
     * Rows come straight from bleDevices; the header added in initListHeader is not part of
     * getCount.
     */
    class DeviceListAdapter extends BaseAdapter {
        final BleScanActivity activity = BleScanActivity.this;

        /**
         * -1 means no row is marked; setSelectedPosition does not refresh the list, so the caller
         * must call notifyDataSetChanged to redraw.
         */
        private int selectedPosition = -1;
        private LayoutInflater inflater = BleScanActivity.this.getLayoutInflater();

        public DeviceListAdapter() {}

        public void setSelectedPosition(int position) {
            selectedPosition = position;
        }

        @Override
        public int getCount() {
            // Reads the field on each call, so clearing bleDevices in place is seen on the next
            // refresh.
            return bleDevices.size();
        }

        @Override
        public Object getItem(int position) {
            return bleDevices.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DeviceViewHolder holder;
            // A new row is inflated and its holder stored as the tag only when ListView has no
            // view to reuse.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_ble_scan_item, null);
                holder = new DeviceViewHolder();
                holder.iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                holder.addView = (TextView) convertView.findViewById(R.id.tv_add);
                holder.progressView = (ProgressBar) convertView.findViewById(R.id.progress_bar);
                convertView.setTag(holder);
            } else {
                holder = (DeviceViewHolder) convertView.getTag();
            }

            // The device and its product both come from the same BleDevice entry for this
            // position.
            BluetoothLeDevice bleLeDevice = bleDevices.get(position).getDevice();
            ProductModel bleDevice = bleDevices.get(position).getProduct();
            // 有产品信息时显示产品名称和图标
            if (bleDevice != null) {
                holder.nameView.setText(bleDevice.getName());
                ImageLoader.getInstance().displayImage(bleDevice.getImg_url(), holder.iconView);
            } else {
                holder.nameView.setText(bleLeDevice.f());
                // Without product info the row uses the list icon, not the default icon used by
                // compass popups.
                holder.iconView.setImageResource(R.drawable.ble_icon_list);
            }

            // 如果该条目被选中而且正在通讯, 显示进度条
            if (selectedPosition == position) {
                holder.addView.setVisibility(View.INVISIBLE);
                holder.progressView.setVisibility(View.VISIBLE);
            } else {
                holder.addView.setVisibility(View.VISIBLE);
                holder.progressView.setVisibility(View.INVISIBLE);
            }
            // A new listener is set on each bind because a reused row may now show a different
            // device and position.
            holder.addView.setOnClickListener(new AdapterConnectClickListener(this, bleLeDevice, position));
            return convertView;
        }
    }

    //设备连接
    final void bindDevice(String productUuid, String deviceId, String bleForce) {

        // Sends product_uuid, device_id and force_bind; activateAndBindBle uses device_ble instead
        // of device_id.
        Map<String, String> addtionalParams = new HashMap<String, String>();
        addtionalParams.put("product_uuid", productUuid);
        addtionalParams.put("device_id", deviceId);
        addtionalParams.put("force_bind", bleForce);
        // The response goes to ActivateBindResponseHandler, which also gets the product uuid and
        // device id for the follow-up.
        HttpUtils.post(
                "https://gw.example/h/service/activateAndBindBlueTooth",
                HttpUtils.buildParams(addtionalParams), new ActivateBindResponseHandler(
                        BleScanActivity.this, productUuid, deviceId));
    }

    // 发送输入流数据
    private void queuePackets(List<byte[]> packets) {
        // A null or empty list is ignored and leaves any queue already running untouched.
        if (packets == null || packets.isEmpty()) {
            return;
        }
        // Replaces any earlier queue and restarts at packet 0; onDataSent moves packetIndex
        // forward after each sent packet.
        pendingPackets = packets;
        isSendingPackets = true;
        packetIndex = 0;

        // A pending send timeout is removed before the first packet is asked for, so an old
        // timeout cannot fire on the new queue.
        handler.removeMessages(EVENT_SEND_TIMEOUT);
        handler.sendEmptyMessage(EVENT_SEND_NEXT_PACKET);
    }

    // 发送蓝牙数据至蓝牙设备
    void sendBleValue(byte[] value) {
        // When service discovery has not set the write characteristic yet, it is looked up here on
        // the address read back from JDApplication.getUserPin, where requestConnect stores the
        // same value it keeps in deviceAddress.
        if (writeService == null && bleService != null) {

            deviceAddress = JDApplication.getInstance().getUserPin();
            com.xtremeprog.sdk.ble.h coreService = bleService.a(deviceAddress, BleCommandBuilder.UUID_SERVICE);

            if (coreService != null) {
                writeService = coreService.a(BleCommandBuilder.UUID_WRITE);
            }
        }
        // 打印未加密的数据
        JdLog.logAndPersist("BleScanActivity", "sendBleValue --> 加密前 " + HexUtils.bytesToHex(value));
        // If either the write characteristic or the service is missing, the value is dropped with
        // no error, after the plain-text log line.
        if (writeService != null && bleService != null) {
            // Encoding starts only after onDataReceived sees the device accept the app key (type
            // 19) and sets isSetNotify; the reset and first device-info request go out plain.
            if (BleCommandBuilder.isSetNotify) {
                value = JDLinkBle.getInstance().encode(value);
            }
            // 发送给蓝牙服务设备
            writeService.a(value);
            bleService.a(deviceAddress, writeService, "");
            // 打印加密后的数据
            JdLog.logAndPersist("BleScanActivity", "sendBleValue --> 加密后 " + HexUtils.bytesToHex(value));
        }
    }

    // 请求连接一个设备，广播数据符合协议时返回true
    boolean requestConnect(BluetoothLeDevice bleDevice) {
        boolean requestConnect = false;
        // Any state other than 0 counts as not ready: it asks to enable Bluetooth and returns
        // false without reading the advertisement.
        if (BleUtils.getBleState(activity) != 0) {
            requestEnableBluetooth();
        } else {
            // An empty record list returns false with no toast; only a list without a manufacturer
            // record shows the toast below.
            Collection<AdRecord> records = bleDevice.b().a();
            if (records.size() > 0) {
                byte[] manufacturerData = null;
                // Takes the first record of type 255, the manufacturer-specific type, and ignores
                // any after it.
                for (AdRecord adrd : records) {
                    // 匹配厂商自定义数据
                    if (adrd.c() == 255) {
                        // 从具体的广播包当中获取厂商数据和设备ＢＬＥ信息
                        manufacturerData = adrd.a();
                        break;
                    }
                }
                if ((manufacturerData != null) && (manufacturerData.length > 0)) {
                    // 15-byte layout: bytes 2 to 7 are the product uuid, byte 8 the protocol,
                    // bytes 9 to 14 the device BLE id; bytes 0 and 1 are not read here.
                    if (manufacturerData.length == 15) {
                        byte[] productUUIDBytes = com.xtremeprog.sdk.ble.u.c(Arrays.copyOfRange(manufacturerData, 2, 8));
                        byte[] protocolBytes = com.xtremeprog.sdk.ble.u.c(Arrays.copyOfRange(manufacturerData, 8, 9));
                        byte[] deviceBleBytes = com.xtremeprog.sdk.ble.u.c(Arrays.copyOfRange(manufacturerData, 9, 15));
                        // The protocol byte becomes BleCommandBuilder.just_for_testing, which later
                        // decides in onBleServiceDiscovered whether the plain or the encrypted
                        // handshake is used.
                        byte protocol = protocolBytes[0];
                        String productUuid = new String(productUUIDBytes);
                        String deviceBle = com.xtremeprog.sdk.ble.u.b(deviceBleBytes);
                        JdLog.logAndPersist("BleScanActivity", "requestConnectBleDevice  productUuid = " + productUuid + " ble_protocol = " + protocol + " deviceBle = " + deviceBle);
                        deviceBleId = deviceBle;
                        BleCommandBuilder.just_for_testing = protocol;// 协议版本
                    } else {
                        String ble_device = HexUtils.bytesToHex(manufacturerData);
                        ble_device = BleUtils.extractHexPayload(ble_device);
                        JdLog.logAndPersist("BleScanActivity", "requestConnectBleDevice  deviceBle = " + ble_device);
                        deviceBleId = ble_device;
                        BleCommandBuilder.just_for_testing = 0;
                    }
                    // 连接之前停止搜索
                    setScanEnabled(false);
                    if (bleService != null) {
                        // Only when this call returns true are the address, token and user pin
                        // stored; otherwise only a failure line is logged.
                        if (bleService.d(bleDevice.a())) {

                            deviceAddress = bleDevice.a();
                            JdLog.logAndPersist("BleScanActivity", "正在连接: " + deviceAddress);
                            appendLog("正在连接: " + deviceAddress);
                            // deviceBleId is kept as the app's A2 token and the device address as
                            // its user pin, which sendBleValue reads back later.
                            JDApplication.getInstance().setA2Token(deviceBleId);
                            JDApplication.getInstance().setUserPin(bleDevice.a());

                        } else {
                            JdLog.logAndPersist("BleScanActivity", "requestConnect failure " + bleDevice.a());
                        }
                    }
                    // Returns true whenever manufacturer data was found, even when bleService is
                    // null or the connect call fails.
                    requestConnect = true;
                } else {
                    showToast("此设备不符合Acme协议");
                    requestConnect = false;
                }

            }
        }
        return requestConnect;
    }

    /**
     * 显示提示框
     */
    private void showPromptDialog(int event) {
        // One dialog is reused across calls until dismissPromptDialog sets it to null.
        if (promptDialog == null) {
            promptDialog = new PromptDialog(this, R.style.jdPromptDialog);
        }
        // Events 1 to 4 each set text and a confirm action; any other value shows nothing.
        switch (event) {
            // No Bluetooth: cancel is hidden and confirm runs ExitClickListener.
            case 1:
                promptDialog.title = "提示";
                promptDialog.message = "您的手机没有蓝牙";
                promptDialog.show();
                promptDialog.setCanceledOnTouchOutside(false);
                promptDialog.setCancelVisibility(View.GONE);
                promptDialog.setConfirmListener(new ExitClickListener(BleScanActivity.this));
                break;
            // Android below 4.3: cancel is hidden and confirm runs CloseClickListener; initBle
            // uses this case.
            case 2:
                promptDialog.title = "提示";
                promptDialog.message = "手机系统需在安卓4.3及以上";
                promptDialog.show();
                promptDialog.setCanceledOnTouchOutside(false);
                promptDialog.setCancelVisibility(View.GONE);
                promptDialog.setConfirmListener(new CloseClickListener(BleScanActivity.this));
                break;
            // Asking to turn Bluetooth on: confirm runs RescanClickListener, and this case does
            // not change the cancel button's visibility.
            case 3:
                promptDialog.title = "提示";
                promptDialog.message = "是否允许Acme开启您的蓝牙";
                promptDialog.show();
                promptDialog.setCanceledOnTouchOutside(false);
                promptDialog.setConfirmListener(new RescanClickListener(BleScanActivity.this));
                break;
            // No network: sets no title, renames confirm to 好的 and makes confirm run
            // StopScanClickListener.
            case 4:
                promptDialog.message = "手机未联网，请连接网络后搜索设备";
                promptDialog.show();
                promptDialog.setCanceledOnTouchOutside(false);
                promptDialog.setCancelVisibility(View.GONE);
                promptDialog.setConfirmText("好的");
                promptDialog.setConfirmListener(new StopScanClickListener(BleScanActivity.this));
                break;
            default:
                break;
        }
    }

    // 在页面上显示日志， 不永久保存日志，正常情况下不显示
    void appendLog(String msg) {
        // logText may be null here when called before onCreate has found it.
        if (JdLog.timestampEnabled && logText != null) {
            logText.append(msg + "\n");
        }
    }

    // 获取具体的服务之后，就可以动态获取服务
    void onBleServiceDiscovered(Intent intent) {
        // Without the BLE service nothing else can be done, so the discovery is only logged.
        if (bleService == null) {
            JdLog.logAndPersist("BleScanActivity", "mBle == null");
            return;
        }
        JdLog.logAndPersist("BleScanActivity", "Ble服务发现回调");
        appendLog("Ble服务发现回调");
        // The address in the discovery broadcast replaces the stored one, so later writes go to
        // the device that reported services.
        deviceAddress = intent.getStringExtra("ADDRESS");
        // 通过具体的服务UUID获取服务
        com.xtremeprog.sdk.ble.h coreService = bleService.a(deviceAddress, BleCommandBuilder.UUID_SERVICE);
        // Without the expected service uuid no characteristic can be found, so a toast is shown
        // and no command is sent.
        if (coreService == null) {
            showToast("没有发现Acme服务");
            return;
        }
        appendLog("发现Acme service");
        // The notify characteristic is handled before the first command is written, so a reply to
        // that command has somewhere to arrive.
        com.xtremeprog.sdk.ble.g indicateService = coreService.a(BleCommandBuilder.UUID_NOTIFY);// 获取具体特征
        if (indicateService != null) {
            appendLog("发现Acme indicate service");
            bleService.d(deviceAddress, indicateService);// 开启该特征的通知
        }
        // Stored in the field so later calls to sendBleValue write to this characteristic without
        // a new lookup.
        writeService = coreService.a(BleCommandBuilder.UUID_WRITE);
        if (writeService != null) {
            appendLog("发现Acme write service");
            // Sequence 0 sends the reset command unencoded and waits for the F0 broadcast;
            // sequence 1 asks for device info in plain text (encoding starts once the device
            // confirms the app key, type 19). Any other sequence sends nothing.
            if (BleCommandBuilder.just_for_testing == 0) {
                // 老协议：不加密发送F0，等待F0回调
                BleCommandBuilder.isSetNotify = false;
                // Protocol 0: the reset command goes out plain and the device's F0 answer leads,
                // through onF0Response, to bindDevice.
                sendBleValue(BleCommandBuilder.getReset());
                JdLog.logAndPersist("BleScanActivity", "老协议：发送F0");
                appendLog("读取设备信息：" + HexUtils.bytesToHex(BleCommandBuilder.getReset()));
            } else if (BleCommandBuilder.just_for_testing == 1) {
                // 新协议：先不加密发送，读取设备信息（设备确认APP公钥后再加密）
                BleCommandBuilder.isSetNotify = false;
                // Protocol 1: asks for device info in plain text; the device answers with its
                // public key or device info in onDataReceived.
                sendBleValue(BleCommandBuilder.getAckA());
                JdLog.logAndPersist("BleScanActivity", "新协议，读取设备信息");
                appendLog("读取设备信息：" + HexUtils.bytesToHex(BleCommandBuilder.getAckA()));
            }
        }
    }

    // 初始化设备列表的头布局和适配器
    private void initListHeader() {
        // Header views are created here, and updateScanState writes to them, so this must run
        // before the first updateScanState call.
        View headerView = LayoutInflater.from(this).inflate(R.layout.list_ble_scan_head, null);
        listScanHintText = (TextView) headerView.findViewById(R.id.tv_list_scan_hint);
        scanCountText = (TextView) headerView.findViewById(R.id.tv_list_scan_hint1);
        listScanSuffixText = (TextView) headerView.findViewById(R.id.tv_list_scan_hint2);
        notFoundListText = (TextView) headerView.findViewById(R.id.tv_list_not_found);
        notFoundListText.setOnClickListener(BleScanActivity.this);

        // The header is added before setAdapter, which Android versions before 4.4 require for
        // ListView headers.
        listView.addHeaderView(headerView);
        // The adapter is made once even if this is called again.
        if (listAdapter == null) {
            listAdapter = new DeviceListAdapter();
            listView.setAdapter(listAdapter);
        }
    }

    // 初始化设备的随机位置信息
    private void initRingOffsets(Context ctx) {
        // Screen size in pixels, reduced below to leave margins around the compass.
        int sw = ScreenUtils.getScreenWidth();
        int sh = ScreenUtils.getScreenHeight();

        // 100 dp is taken off the width and 300 dp off the height, so popups stay within the
        // usable part of the screen.
        sw = sw - ScreenUtils.dpToPx(ctx, 100);
        sh = sh - ScreenUtils.dpToPx(ctx, 300);
        Random random = new Random();
        // Ten x offsets, each a fraction of the reduced width plus up to 49 (or 29) random pixels,
        // so layouts differ slightly per visit; e.g. a reduced width of 900 puts slot 0 between
        // 300 and 349.
        ringXOffsets = new int[]{sw / 3 + random.nextInt(50), 0 + random.nextInt(50), sw / 2 + random.nextInt(30), -sw / 2 + random.nextInt(50), sw / 2 + random.nextInt(50), -sw / 2 + random.nextInt(50), 0 + random.nextInt(50), sw / 2 + random.nextInt(50), -sw / 2 + random.nextInt(50), -sw / 4 + random.nextInt(30),
        };
        // Matching y offsets: slot 0 is fixed at a quarter of the reduced height, the others mix
        // halves of it with random pixels.
        ringYOffsets = new int[]{sh / 4, -sh / 2 + random.nextInt(50) + 50, -sh / 2 + 70, sh / 2 + random.nextInt(50), sh / 2 + 70, -sh / 2 + random.nextInt(50) + 50, sh / 2 + random.nextInt(50), 0 + random.nextInt(50) - 50, 0 + random.nextInt(50) + 30, -sh / 4 + 30,
        };
    }

    // 发现新的设备的时候
    void onDeviceFound(Intent intent) {
        long curTime = 0;
        // 对应的设备信息
        Bundle extras = intent.getExtras();
        // The device, its signal strength and the raw scan record are read from the scan broadcast
        // extras.
        BluetoothDevice btDevice = extras.getParcelable("DEVICE");
        int rssi = extras.getInt("RSSI");
        byte[] scanRecord = extras.getByteArray("SCAN_RECORD");
        curTime = System.currentTimeMillis();
        // 搜索到的蓝牙设备实体对象
        BluetoothLeDevice bleLeDevice = new BluetoothLeDevice(btDevice, rssi, scanRecord, curTime);

        // Set only when a service-UUID record passes the header check and the device is not yet in
        // foundDevices.
        boolean scanFlag = false;
        Collection<AdRecord> records = bleLeDevice.b().a();
        if (records.size() > 0) {
            // 匹配服务UUID
            byte[] manufacturerData = null;
            for (AdRecord adrd : records) {
                // Types 2 and 3 are the 16-bit service-UUID list records; only these are checked
                // with matchesHeader.
                if (adrd.c() == 2 || adrd.c() == 3) {
                    if (BleUtils.matchesHeader(adrd.a())) {
                        if (!foundDevices.contains(bleLeDevice.e())) {
                            scanFlag = true;
                        }
                    }
                } else if (adrd.c() == 255) {
                    // There is no break in this loop, so if several manufacturer records appear
                    // the last one is kept.
                    manufacturerData = adrd.a();
                }
            }
            // A device is kept only with both a matching service record and manufacturer data;
            // either alone is ignored.
            if (scanFlag && manufacturerData != null) {
                // Same 15-byte layout as in requestConnect, but here the fields are only logged;
                // the bytes are read again when a connection is requested.
                if (manufacturerData.length == 15) {
                    byte[] productUUIDBytes = com.xtremeprog.sdk.ble.u.c(Arrays.copyOfRange(manufacturerData, 2, 8));
                    byte[] protocolBytes = com.xtremeprog.sdk.ble.u.c(Arrays.copyOfRange(manufacturerData, 8, 9));
                    byte[] deviceBleBytes = com.xtremeprog.sdk.ble.u.c(Arrays.copyOfRange(manufacturerData, 9, 15));
                    byte protocol = protocolBytes[0];
                    String productUuid = new String(productUUIDBytes);
                    String deviceBle = com.xtremeprog.sdk.ble.u.b(deviceBleBytes);
                    JdLog.logAndPersist("BleScanActivity", "deviceFound ==  productUuid = " + productUuid + " ble_protocol = " + protocol + " deviceBle = " + deviceBle + " deviceName = " + bleLeDevice.f() + " deviceMac = " + bleLeDevice.a());
                    // Checked again because the broadcast can repeat for one device; a duplicate
                    // changes nothing.
                    if (!foundDevices.contains(bleLeDevice.e())) {
                        foundDevices.add(bleLeDevice.e());
                        bleDevices.add(new BleDevice(bleLeDevice, null));
                        // The duration event is sent only for the first device, measured from
                        // scanStartTime.
                        if (foundDevices.size() == 1) {
                            // 设备的搜索时长更新
                            MobJaAgentProxy.onEventDuration(activity, "JDweilink_201506253|10", (System.currentTimeMillis() - scanStartTime));
                        }

                        // Up to eight devices get a compass popup; from the ninth only the list is
                        // refreshed, as updateScanState has switched to it.
                        if (foundDevices.size() > 8) {
                            listAdapter.notifyDataSetChanged();
                        } else {
                            addDeviceView(bleLeDevice, null);
                        }
                        updateScanState(1);
                    }
                } else {
                    // 设备的BleID
                    String deviceBle = HexUtils.bytesToHex(manufacturerData);
                    // Any other length gives a device id from the hex of the data, used only for
                    // the log line.
                    deviceBle = BleUtils.extractHexPayload(deviceBle);
                    JdLog.logAndPersist("BleScanActivity", "deviceFound == " + "deviceBle = " + deviceBle + " deviceName = " + bleLeDevice.f() + " deviceMac = " + bleLeDevice.a());
                    if (!foundDevices.contains(bleLeDevice.e())) {
                        foundDevices.add(bleLeDevice.e());
                        bleDevices.add(new BleDevice(bleLeDevice, null));
                        if (foundDevices.size() == 1) {
                            MobJaAgentProxy.onEventDuration(activity, "JDweilink_201506253|10", (System.currentTimeMillis() - scanStartTime));
                        }
                        if (foundDevices.size() > 8) {
                            listAdapter.notifyDataSetChanged();
                        } else {
                            addDeviceView(bleLeDevice, null);
                        }
                        updateScanState(1);
                    }
                }
            }

        }
    }

    // 开启或关闭扫描
    void setScanEnabled(boolean enabled) {
        // The manager is fetched again on each call, so a null manager means neither starting nor
        // stopping runs.
        bleService = JDApplication.getInstance().getBleManager();
        if (bleService != null) {
            if (enabled) {
                if (bleService != null) {
                    bleService.a();
                }
            } else {
                if (bleService != null) {
                    bleService.b();
                }
            }
        }
    }

    // 开始搜索设备
    private void initBle() {
        // BLE needs API 18; below it only the version prompt (case 2) is shown and no scan starts.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // 根据Sdk版本判断系统版本, 低于4.3版本不能使用ble
            showPromptDialog(2);
        } else {
            // State 0 is treated as ready, as in requestConnect; any other value leads to the
            // enable request.
            if (BleUtils.getBleState(this) == 0) {
                // 断开之前连接的设备
                deviceAddress = JDApplication.getInstance().getUserPin();
                bleService = JDApplication.getInstance().getBleManager();
                if (bleService != null) {
                    bleService.b(deviceAddress);
                }
                // Results and popups from the last scan are dropped, and the title bar goes back
                // to compass style since the count is now 0.
                clearFoundDevices();
                updateTitleBarStyle();

                // Timer, animation, searching text and hidden list are set up first; the scan
                // starts last.
                startScanTimer();
                startRingAnimation();
                updateScanState(1);
                scanListLayout.setVisibility(View.GONE);
                setScanEnabled(true);
            } else {
                // The user is asked to turn Bluetooth on; onActivityResult or the state broadcasts
                // restart the scan.
                requestEnableBluetooth();
            }
        }
    }

    // 请求打开蓝牙
    final void requestEnableBluetooth() {
        // Request code 1 is the one onActivityResult checks for.
        startActivityForResult(new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE"), 1);
    }

    // 根据设备数量设置标题栏的样式
    @SuppressWarnings("deprecation")
    private void updateTitleBarStyle() {
        // More than eight devices means the list is showing: white bar with dark title and back
        // icon; otherwise the compass background color with white text.
        if ((foundDevices != null) && (foundDevices.size() > 8)) {
            setTitleBarBackground(R.color.white);
            titleLayout.setBackgroundResource(R.color.white);
            titleText.setTextColor(0xFF4A4A4A);
            backButton.setImageResource(R.drawable.icon_back_owner);
        } else {
            setTitleBarBackground(R.color.ble_scan_bg);
            titleLayout.setBackgroundResource(R.color.ble_scan_bg);
            titleText.setTextColor(0xFFFFFFFF);
            // The back button's left padding is set only in this branch and is not undone by the
            // other.
            backButton.setPadding(60, 0, 0, 0);
            backButton.setImageResource(R.drawable.ico_back_w);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the enable request (code 1) is handled here; other codes go to the base class
        // alone.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                JdLog.logAndPersist("BleScanActivity", "onActivityResult --> RESULT_OK ");
                // The system answers once Bluetooth is on; the STATE_ON broadcast came while the
                // page was covered, so a search the user asked for starts here.
                if (userStartedScan) {
                    initBle();
                }
            } else {
                // On cancel userStartedScan is left as it is, and no scan starts.
                JdLog.logAndPersist("BleScanActivity", "onActivityResult --> 取消 ");
            }
        }
    }

    // 重写返回键的处理
    @Override
    public void onBackPressed() {
        // A pending connect timeout must not fire after the page is left.
        handler.removeMessages(EVENT_CONNECT_TIMEOUT);
        if (bleService != null && deviceAddress != null) {
            // The call with deviceAddress runs only when the protocol byte was 0; protocol 1
            // devices are left as they are.
            if (BleCommandBuilder.just_for_testing == 0) {
                bleService.b(deviceAddress);
            }
        }
        super.onBackPressed();
    }

    private void startScanTimer() {
        // An existing timer is reused; cancelScanTimer drops it, so after a cancel a new one is
        // built.
        if (scanTimer == null) {
            scanTimer = new ScanCountDownTimer(this, 30000, 1000);
        }
        scanTimer.start();
    }

    private void registerBleReceiver() {
        // The filter from BleService.b() is extended with the adapter state change and two app
        // broadcast actions.
        IntentFilter filter = BleService.b();
        filter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
        filter.addAction("com.example.bluetooth.le.ACTION_F0_SENDBACK");
        filter.addAction("com.jd.smart.ble.JDSmart_JoyLink_Ble_Value");
        registerReceiver(bleReceiver, filter);
    }

    private void unregisterBleReceiver() {
        // Paired with registerBleReceiver; both run only on API 18 and up, so the receiver is
        // removed only when it was added.
        if (bleReceiver != null) {
            unregisterReceiver(bleReceiver);
        }
    }

    // 连接成功， 记录连接日志信息
    final void onConnectSuccess() {
        appendLog("连接成功:" + deviceAddress);
    }

    // 连接断开的时候, 执行断开的日志
    final void onConnectLost() {
        appendLog("连接断开:" + deviceAddress);
        // Each lost connection also sends an analytics event.
        MobJaAgentProxy.onEvent(activity, "JDweilink_201506261|28");
    }

    // 在UI线程中执行
    final void onScanFinishedUi() {
        // Callers may be on another thread; the runnable is posted to the UI thread.
        runOnUiThread(new BleNotSupportedRunnable(this));
    }

    // 在UI线程中执行
    final void onConnectTimeoutUi() {
        runOnUiThread(new NoBluetoothAdapterRunnable(this));
    }

    // 开始水波纹动画
    private void startRingAnimation() {
        // The outer ring starts at once.
        ring3Image.startAnimation(createRingAnimation());
        // The other three starts are posted at 1000, 2000 and 3000 ms; with the 4000 ms cycle of
        // createRingAnimation these are quarter-cycle steps.
        handler.sendEmptyMessageDelayed(MSG_START_ANIMATION_1, 1000);
        handler.sendEmptyMessageDelayed(MSG_START_ANIMATION_2, 2000);
        handler.sendEmptyMessageDelayed(MSG_START_ANIMATION_3, 3000);
    }

    // 放大并淡出的循环动画
    final AnimationSet createRingAnimation() {
        // true makes the scale and fade share one interpolator.
        AnimationSet animationSet = new AnimationSet(true);
        // Grows from 1x to 4.5x about the view's center while fading from full to none, both over
        // 4000 ms and repeating without end (-1).
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 4.5f, 1.0f, 4.5f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setRepeatCount(-1);
        scaleAnimation.setDuration(4000);
        animationSet.addAnimation(scaleAnimation);

        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setRepeatCount(-1);
        alphaAnimation.setDuration(4000);
        animationSet.addAnimation(alphaAnimation);

        return animationSet;
    }

    // 停止动画
    final void stopRingAnimation() {
        // Pending start messages are removed before clearing, so no ring restarts after the
        // animation has stopped.
        handler.removeMessages(MSG_START_ANIMATION_1);
        handler.removeMessages(MSG_START_ANIMATION_2);
        handler.removeMessages(MSG_START_ANIMATION_3);

        ring0Image.clearAnimation();
        ring1Image.clearAnimation();
        ring2Image.clearAnimation();
        ring3Image.clearAnimation();
    }

    // 取消定时器
    final void cancelScanTimer() {
        // Set to null after cancelling, so startScanTimer builds a new timer.
        if (scanTimer != null) {
            scanTimer.cancel();
            scanTimer = null;
        }
    }

    // 清空已搜索到的设备
    private void clearFoundDevices() {
        // Lists are cleared in place; the adapter reads bleDevices each time, so no reference
        // needs replacing.
        if (foundDevices != null) {
            foundDevices.clear();
        }
        if (bleDevices != null) {
            bleDevices.clear();
        }
        // Compass popups are removed together with the results they showed.
        BluetoothPopupUtil.dismissAllPopups();
    }

    // 收到F0回应之后开始绑定
    final void onF0Response(Intent intent) {
        appendLog("收到F0回应，开始绑定。");
        // The product uuid comes from the device's answer; the _deviceId value in the bundle is
        // only logged.
        Bundle bundle = intent.getBundleExtra("_bundle");
        String productUUid = bundle.getString("_productUUid");
        JdLog.logAndPersist("BleScanActivity", "F0_SEND_BACK: product_uuid = " + productUUid + " device_id = " + bundle.getString("_deviceId") + " mDeviceBle = " + deviceBleId);
        // Binds with the product from the device and the BLE id read from the advertisement, with
        // force_bind "true".
        bindDevice(productUUid, deviceBleId, "true");
        MobJaAgentProxy.onEvent(activity, "JDweilink_201506261|21");
    }

    // 一个数据包发送成功之后发送下一个
    final void onDataSent(Intent intent) {
        JdLog.logAndPersist("BleScanActivity", "蓝牙数据发送成功");
        // Only a queue started by queuePackets is advanced; writes made straight through
        // sendBleValue do not move packetIndex.
        if (isSendingPackets) {
            packetIndex += 1;
            // The timeout for the packet just sent is removed before the next one is asked for.
            handler.removeMessages(EVENT_SEND_TIMEOUT);
            handler.sendEmptyMessage(EVENT_SEND_NEXT_PACKET);
        }

    }

    /**
     * 处理设备发来的数据，决定下一步操作
     * @param intent
     */
    final void onDataReceived(Intent intent) {
        String address = intent.getStringExtra("ADDRESS");
        JdLog.logAndPersist("BleScanActivity", "address = " + address + " mDeviceAddress = " + deviceAddress);
        // The sender's address becomes the current one, so later writes go to the device that
        // answered.
        if (!address.equals(deviceAddress)) {
            deviceAddress = address;
        }
        byte[] dataArray = intent.getByteArrayExtra("VALUE");

        // An empty or missing value is ignored.
        if (dataArray != null && dataArray.length != 0) {
            JdLog.logAndPersist("BleScanActivity", "收到数据:" + HexUtils.bytesToHex(dataArray));
            appendLog("收到数据:" + HexUtils.bytesToHex(dataArray));
            // 当前op_code
            int opCode = intent.getIntExtra("operate_type", -1);
            int contentLength = intent.getIntExtra("content_length", -1);
            // The value is split into TLVs using the given content length.
            List<BleTLV> bleTLVList = BleUtils.parseTlvs(contentLength,dataArray);
            // 17 carries either the device's public key (tag 65534) or its device info (tag
            // 65535); the loop stops at the first of these it handles.
            if (opCode == 17) {
                for (BleTLV bleTLV : bleTLVList) {
                    // 特定的tag
                    if (bleTLV.getTag() == 65534) {//FFFE 当前的设备公钥
                        appendLog("收到设备公钥:");
                        BleCommandBuilder.dataTmp = bleTLV.getValue();
                        // Without the device key no shared secret can be made, so the exchange
                        // stops here.
                        if (BleCommandBuilder.dataTmp == null) {
                            JdLog.logAndPersist("BleScanActivity", "devPubKey = " + null);
                            return;
                        }
                        JdLog.logAndPersist("BleScanActivity", "devPubKey = " + HexUtils.bytesToHex(bleTLV.getValue()));
                        appendLog("devPubKey = " + HexUtils.bytesToHex(bleTLV.getValue()));
                        byte[] appPublicKey = JDLinkBle.getInstance().getPublicKey();
                        // Without the app's key the exchange stops before the shared secret is
                        // made.
                        if (appPublicKey == null) {
                            JdLog.logAndPersist("BleScanActivity", "appPubKey = " + null);
                            return;
                        }
                        JdLog.logAndPersist("BleScanActivity", "appPubKey = " + HexUtils.bytesToHex(appPublicKey));
                        // 根据设备公钥生成共享密钥，用于之后的数据传输
                        JDLinkBle.getInstance().sharedSecret(BleCommandBuilder.dataTmp);
                        appendLog("发送APP公钥:");
                        appendLog("appPubKey = " + HexUtils.bytesToHex(appPublicKey));
                        // The app key goes out as a TLV with tag 65533 and its own length, under
                        // sequence 3, split into packets by sendTlv.
                        sendTlv(3, new BleTLV(65533, appPublicKey.length, appPublicKey));
                        break;
                    } else if (bleTLV.getTag() == 65535) {//FFFF 当前设备信息
                        // The device info value is read as the product uuid and posted with the
                        // advertised BLE id, force_bind "1".
                        String product_uuid = new String(com.xtremeprog.sdk.ble.u.c(bleTLV.getValue()));
                        activateAndBindBle(product_uuid, deviceBleId, "1");
                        JdLog.logAndPersist("BleScanActivity", "收到设备信息:" + "productUuid = " + product_uuid);
                        appendLog("收到设备信息:" + "productUuid = " + product_uuid);
                        MobJaAgentProxy.onEvent(activity, "JDweilink_201506261|21");
                        break;
                    }
                }

            } else if (opCode == 19) {
                // 19 confirms the app key (tag 65533); from then on sendBleValue encodes, and the
                // device-info request is sent again encoded.
                for (BleTLV bleTLV : bleTLVList) {
                    //65533 APP公钥
                    if (bleTLV.getTag() == 65533) {
                        JdLog.logDefault("APP公钥写入成功！！！");
                        appendLog("APP公钥写入成功！！！");
                        BleCommandBuilder.isSetNotify = true;//进行加密发送
                        JdLog.logDefault("读取设备信息：" + HexUtils.bytesToHex(BleCommandBuilder.getAckA()));
                        appendLog("读取设备信息: 明 " + HexUtils.bytesToHex(BleCommandBuilder.getAckA()));
                        sendBleValue(BleCommandBuilder.getAckA());//读取设备信息
                        break;
                    }
                }
            }
        }
    }

    /**
     * Message ids for the packet queue, sent to handler by queuePackets and onDataSent.
     */
    public static final int EVENT_SEND_TIMEOUT = 300;
    public static final int EVENT_SEND_NEXT_PACKET = 100;
    
    // 蓝牙开关状态变化的处理
    void onBleStateChanged(Intent intent) {
        // Values follow the BluetoothAdapter constants: 10 off, 11 turning on, 12 on, 13 turning
        // off; -1 when the extra is missing goes to default.
        int state = intent.getIntExtra("android.bluetooth.adapter.extra.STATE", -1);
        JdLog.logAndPersist("BleScanActivity", "bleStateChanged state = " + state);
        switch (state) {
            // Bluetooth off: the pending user request is dropped and the page goes back to its
            // not-searching look.
            case 10:
                userStartedScan = false;
                cancelScanTimer();
                stopRingAnimation();
                clearFoundDevices();
                updateTitleBarStyle();
                resetSearchViews();
                scanListLayout.setVisibility(View.GONE);
                break;
            // Turning on: the searching look is set up only if the user asked for a scan, before
            // the adapter can scan.
            case 11:
                if (userStartedScan) {
                    clearFoundDevices();
                    startScanTimer();
                    startRingAnimation();
                    updateScanState(1);
                    scanListLayout.setVisibility(View.GONE);
                }
                break;
            // On: the flag is cleared first, so the scan starts once, and onActivityResult does
            // not start it again.
            case 12:
                if (userStartedScan) {
                    userStartedScan = false;
                    setScanEnabled(true);
                }
                break;
            case 13:
                // Turning off: the scan is stopped even if the user did not start it.
                setScanEnabled(false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ble_scan);

        // Title views are found before updateTitleBarStyle runs below, as it writes to them.
        titleLayout = (RelativeLayout) findViewById(R.id.rl_main_title);
        backButton = (ImageView) findViewById(R.id.iv_left);
        backButton.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText("蓝牙搜索");

        compassScanHintText = (TextView) findViewById(R.id.tv_compass_scan_hint);
        compassScanCountText = (TextView) findViewById(R.id.tv_compass_scan_hint1);
        compassScanSuffixText = (TextView) findViewById(R.id.tv_compass_scan_hint2);
        compassNotFoundText = (TextView) findViewById(R.id.tv_compass_not_found);
        // The not-found link is hidden until resetSearchViews runs with isActive false.
        compassNotFoundText.setVisibility(View.GONE);
        compassNotFoundText.setOnClickListener(this);
        avatarImage = (RoundedImageView) findViewById(R.id.iv_avatar);
        ring0Image = (ImageView) findViewById(R.id.iv_ring0);
        ring1Image = (ImageView) findViewById(R.id.iv_ring1);
        ring2Image = (ImageView) findViewById(R.id.iv_ring2);
        // 水波纹动画
        ring3Image = (ImageView) findViewById(R.id.iv_ring3);
        logText = (TextView) findViewById(R.id.tv_log);

        compassSearchLayout = (LinearLayout) findViewById(R.id.layout_compass_search);
        compassSearchLayout.setOnClickListener(this);
        compassSearchText = (TextView) findViewById(R.id.tv_compass_search);
        compassSearchingLayout = (LinearLayout) findViewById(R.id.layout_compass_searching);
        compassCountdownText = (TextView) findViewById(R.id.tv_compass_countdown);

        scanListLayout = (FrameLayout) findViewById(R.id.layout_scan_list);
        // The list starts hidden; updateScanState shows it from the ninth device.
        scanListLayout.setVisibility(View.GONE);
        // 设备列表
        listView = (ListView) findViewById(R.id.list_view);
        listSearchLayout = (LinearLayout) findViewById(R.id.layout_list_search);
        listSearchLayout.setOnClickListener(this);
        listSearchingLayout = (LinearLayout) findViewById(R.id.layout_list_searching);
        listCountdownText = (TextView) findViewById(R.id.tv_list_countdown);

        // Set before the first updateScanState so onStart and resetSearchViews treat the page as
        // live.
        isActive = true;
        // 保存进入时间点以后，记录数据
        scanStartTime = System.currentTimeMillis();
        // The lists are created before initBle can clear them or a scan result can arrive.
        foundDevices = new ArrayList<BluetoothDevice>();
        bleDevices = new ArrayList<BleDevice>();

        // Offsets, list header and title must exist before updateScanState(0), which writes to the
        // header views, and before initBle starts scanning.
        initRingOffsets(this);
        initListHeader();
        updateTitleBarStyle();
        updateScanState(0);
        // 开始搜索
        initBle();
    }

    /**
     * Message id for the connect timeout, removed in onBackPressed.
     */
    public static final int EVENT_CONNECT_TIMEOUT = 400;
    /**
     * Message ids for the three delayed ring starts; their values match the delays used in
     * startRingAnimation.
     */
    public static final int MSG_START_ANIMATION_1 = 1000;
    public static final int MSG_START_ANIMATION_2 = 2000;
    public static final int MSG_START_ANIMATION_3 = 3000;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared here; resetSearchViews shows the not-found links and end text only after this.
        isActive = false;
        // The dialog is dismissed with the page so it is not left attached to a destroyed window.
        dismissPromptDialog();
        // 清除罗盘上的设备图标
        BluetoothPopupUtil.dismissAllPopups();
    }

    final void dismissPromptDialog() {
        if (promptDialog != null) {
            promptDialog.dismiss();
            promptDialog = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Scanning stops and the receiver is removed while the page is hidden, mirroring onResume.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            setScanEnabled(false);
            unregisterBleReceiver();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reset on each resume so a scan request from an earlier visit does not restart scanning;
        // onActivityResult runs before this and still sees the flag.
        userStartedScan = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            registerBleReceiver();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 蓝牙不可用时重置搜索状态
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // When Bluetooth is ready nothing is reset; the earlier results stay.
            if (BleUtils.getBleState(this) == 0) {
                return;
            }
            // With Bluetooth not ready, old results are dropped and the searching or ended text is
            // shown depending on isActive.
            clearFoundDevices();
            updateTitleBarStyle();
            if (isActive) {
                updateScanState(1);
            } else {
                updateScanState(3);
            }
            scanListLayout.setVisibility(View.GONE);
        }
    }

    // 跳转页面之后，取消定时扫描和动画
    @Override
    protected void onStop() {
        super.onStop();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Timer and animation stop when another page covers this one, and the search buttons
            // come back.
            cancelScanTimer();
            stopRingAnimation();
            resetSearchViews();
        }
    }

    // 恢复到未搜索状态的界面
    final void resetSearchViews() {
        // Both searching panels are hidden and both search buttons shown.
        compassSearchingLayout.setVisibility(View.GONE);
        compassSearchLayout.setVisibility(View.VISIBLE);
        listSearchingLayout.setVisibility(View.GONE);
        listSearchLayout.setVisibility(View.VISIBLE);
        // The not-found links and the end text appear only after isActive is cleared, which
        // happens in onDestroy.
        if (!isActive) {
            compassNotFoundText.setVisibility(View.VISIBLE);
            notFoundListText.setVisibility(View.VISIBLE);
            compassSearchText.setText("重新搜索");
            updateScanState(3);
        }
    }

    // 激活并绑定BLE设备
    final void activateAndBindBle(String productUuid, String deviceBle, String forceBind) {
        // Unlike bindDevice this sends the id as device_ble, and BindNewProtocolHandler gets the
        // uuid and BLE id.
        Map<String, String> params = new HashMap<String, String>();
        params.put("product_uuid", productUuid);
        params.put("device_ble", deviceBle);
        params.put("force_bind", forceBind);
        HttpUtils.post("https://gw.example/h/service/activateAndBindBle", HttpUtils.buildParams(params),
                new BindNewProtocolHandler(this, productUuid, deviceBle));
    }

    // 处理绑定接口返回的结果
    final void handleBindResponse(String response, String productUuid, String deviceId) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(response);
            // The result field holds JSON as a string, so it is parsed a second time.
            JSONObject resultJsonObject = new JSONObject(jsonObject.getString("result"));
            // optString gives "" for a missing key, so a missing currentUser is neither "true" nor
            // "false".
            String currentUser = resultJsonObject.optString("currentUser");
            String deviceId_ble = resultJsonObject.optString("deviceId_ble");
            String resultDeviceId = resultJsonObject.optString("deviceId");
            // 获取对应的类型
            String healthType = resultJsonObject.optString("healthType");
            String feed_id = resultJsonObject.optString("feed_id");
            // When the server reports the same user, the bind is saved locally before any
            // navigation; it is saved only when feed_id is not empty, since Long.parseLong needs
            // a number.
            if ("true".equals(currentUser) && !TextUtils.isEmpty(feed_id)) {
                BindManager.saveBindRecord(Long.parseLong(feed_id), deviceId, null, productUuid, null);
            }

            // Only "false" asks the user to confirm; BindClickListener gets the uuid and id to
            // bind again if they agree.
            if ("false".equals(currentUser)) {
                promptDialog = new PromptDialog(activity, R.style.jdPromptDialog);
                promptDialog.title = "提示";
                promptDialog.message = "您的设备当前用户跟上次绑定用户不一致，是否继续？";
                promptDialog.setConfirmListener(new BindClickListener(BleScanActivity.this,
                        productUuid, deviceId));
                promptDialog.setCancelListener(new BackPressClickListener2(this));
                promptDialog.show();
            } else {
                // 有feed_id时请求设备信息，否则根据healthType跳转到对应页面
                if (!TextUtils.isEmpty(feed_id)) {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("feed_id", feed_id);
                    HttpUtils.post("https://gw.example/h/service/getHealthDeviceInfoByFeedId", HttpUtils.buildParams(params), new BleScanBindHandler(this, feed_id));
                    return;
                } else{
                    Intent sleepIntent = null;
                    // The branches are tried in order and the first match wins: "sports_run"
                    // contains "sport" and opens SportsActivity, not TreadmillActivity.
                    if(healthType!=null){
                        sleepIntent = new Intent();
                        if (healthType.equals("sleep")) {//睡眠
                            sleepIntent.setClass(this, SleepActivity.class);
                        }else if(healthType.contains("sport")){//运动
                            sleepIntent.setClass(this, SportsActivity.class);
                        }else if(healthType.contains("run")){//跑步机
                            sleepIntent.setClass(this, TreadmillActivity.class);
                        }else if(healthType.equals("bloodSugar")){//血糖
                            sleepIntent.setClass(this,BloodSugarActivity.class);
                        } else if(healthType.equals("physique")){//体脂称
                            sleepIntent.setClass(this, BodyFatActivity.class);
                            // Only the body fat page gets the showAlert extra.
                            sleepIntent.putExtra("showAlert", true);
                        }else if(healthType.contains("bloodPressure")){//血压
                            sleepIntent.setClass(this, BloodPressureActivity.class);
                        }
                        sleepIntent.putExtra("deviceId", resultDeviceId);
                        sleepIntent.putExtra("deviceId_ble", deviceId_ble);
                        sleepIntent.putExtra("product_uuid", productUuid);
                        // The device page opens through OwnerMsgChecker, and this page is then
                        // closed by onBackPressed.
                        OwnerMsgChecker.checkOwnerInfoThenStart(activity,sleepIntent);
                        onBackPressed();
                    }
                }
            }
        } catch (JSONException e) {
            // A malformed response is only printed; no page or dialog is shown.
            e.printStackTrace();
        }
    }

    final void handleBleBindResponse(String response, String productUuid, String deviceId) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(response);
            JSONObject resultJsonObject = new JSONObject(jsonObject.getString("result"));
            String feedId = resultJsonObject.optString("feed_id");
            // This response uses current_user and feed_id, unlike handleBindResponse, which reads
            // currentUser.
            String currentUser = resultJsonObject.optString("current_user");
            // "false" asks for confirmation; ConfirmBindClickListener gets the uuid and id for the
            // next bind call.
            if ("false".equals(currentUser)) {
                promptDialog = new PromptDialog(activity, R.style.jdPromptDialog);
                promptDialog.title = "提示";
                promptDialog.message = "您的设备当前用户跟上次绑定用户不一致，是否继续？";
                promptDialog.setConfirmListener(new ConfirmBindClickListener(BleScanActivity.this,
                        productUuid, deviceId));
                promptDialog.setCancelListener(new BackPressClickListener(this));
                promptDialog.show();
            } else if ("true".equals(currentUser)) {
                BindManager.saveBindRecord(Long.parseLong(feedId), deviceId, null, productUuid, null);
                Intent intent = new Intent(this, BleDetailActivity.class);
                intent.putExtra("feed_id", feedId);
                intent.putExtra("device_ble", deviceId);
                intent.putExtra("ble_protocol", "2.0");
                intent.putExtra("connect_status", 2);
                // The detail page starts through OwnerMsgChecker, then onBackPressed closes the
                // scan page.
                OwnerMsgChecker.checkOwnerInfoThenStart(activity,intent);
                onBackPressed();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
