/*
 * Handles BLE broadcasts for the device-list screen of BleListActivity through three independent
 * if-chains, so each action is tested against all of them in turn: connection and service events,
 * then scan events, then the F0-reply and write events. Scanned devices whose service-UUID records
 * pass matchesHeader are added to activity.devices and shown as popups around the avatar, one per
 * ring offset. Service discovery stores deviceAddress and sends the reset command, and the F0
 * reply then calls bindDevice with pendingAddress. The not-supported and no-adapter cases are
 * posted to the UI thread as runnables.
 */
package com.jd.smart.activity.ble;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jd.smart.R;
import com.jd.smart.log.JdLog;
import com.jd.smart.ble.BleCommandBuilder;
import com.jd.smart.utils.BluetoothPopupUtil;
import com.jd.smart.view.progressbar.CircularProgressBar;
import com.weltetia.cloud.jbox.utils.MobJaAgentProxy;
import com.xtremeprog.sdk.ble.AdRecord;
import com.xtremeprog.sdk.ble.BluetoothLeDevice;
import com.xtremeprog.sdk.ble.g;
import com.xtremeprog.sdk.ble.h;
import com.xtremeprog.sdk.ble.u;

import java.util.Collection;

class BleListReceiver extends BroadcastReceiver {
    final BleListActivity activity;
    
    BleListReceiver(BleListActivity bleListActivity) {
        super();
        activity = bleListActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        String action = intent.getAction();
        if ("com.xtremeprog.sdk.ble.gatt_connected".equals(action)) {
            Toast.makeText(activity, "连接成功", Toast.LENGTH_SHORT).show();
            activity.logView.append("连接成功\n");
        } else if ("com.xtremeprog.sdk.ble.gatt_disconnected".equals(action)) {
            Toast.makeText(activity, "连接断开", Toast.LENGTH_SHORT).show();
            activity.logView.append("连接断开\n");
            MobJaAgentProxy.onEvent(activity.activity, "JDweilink_201506261|28");
        } else if ("com.xtremeprog.sdk.ble.service_discovered".equals(action)) {
            JdLog.logAndPersist("blelib", "服务发现");
            activity.logView.append("服务发现回调\n");
            // deviceAddress comes from the ADDRESS extra and is used for both the notify setup and
            // the write below.
            activity.deviceAddress = bundle.getString("ADDRESS");
            // A null service lookup shows a toast and skips both the notify setup and the F0
            // write.
            h service = activity.bleConnection.a(activity.deviceAddress, BleCommandBuilder.UUID_SERVICE);
            if (service != null) {
                activity.logView.append("发现设备服务\n");
                g notifyCharacteristic = service.a(BleCommandBuilder.UUID_NOTIFY);
                if (notifyCharacteristic != null) {
                    activity.logView.append("发现设备 notify 服务，开启读取服务\n");
                    activity.bleConnection.d(activity.deviceAddress, notifyCharacteristic);
                }
                g writeCharacteristic = service.a(BleCommandBuilder.UUID_WRITE);
                if (writeCharacteristic != null) {
                    activity.logView.append("发现设备 write 服务，发送F0\n");
                    writeCharacteristic.a(BleCommandBuilder.getReset());
                    activity.bleConnection.a(activity.deviceAddress, writeCharacteristic, null);
                }
                // This log line is written whenever the service exists, even if no write
                // characteristic was found.
                JdLog.logAndPersist("blelib", "发F0");
            } else {
                Toast.makeText(activity, "没有发现京东服务", Toast.LENGTH_SHORT).show();
            }
        }
        // A new chain starts here, so actions handled above are tested again; they simply match
        // none of these branches.
        if ("com.xtremeprog.sdk.ble.not_supported".equals(action)) {
            activity.runOnUiThread(new BleListNotSupportedRunnable(this));
        } else if ("com.xtremeprog.sdk.ble.device_found".equals(action)) {
            // The device, its RSSI and its scan record come from the extras; the advertising
            // records are then taken from the BluetoothLeDevice through b().a().
            BluetoothDevice device = (BluetoothDevice) bundle.getParcelable("DEVICE");
            JdLog.logAndPersist("BluetoothDevice", "name = " + device.getName());
            int rssi = bundle.getInt("RSSI");
            byte[] scanRecord = bundle.getByteArray("SCAN_RECORD");
            BluetoothLeDevice bluetoothLeDevice = new BluetoothLeDevice(device, rssi, scanRecord, System.currentTimeMillis());
            JdLog.logDefault(u.a(scanRecord));
            Collection<AdRecord> adRecords = bluetoothLeDevice.b().a();
            if (adRecords.size() > 0) {
                for (AdRecord adRecord : adRecords) {
                    // record types 2 and 3 are the 16-bit service UUID lists
                    if (adRecord.c() == 2 || adRecord.c() == 3) {
                        // adRecord.a() is passed to matchesHeader. A second matching record for
                        // the same device adds nothing, because the contains check rejects it.
                        if (activity.matchesHeader(adRecord.a())) {
                            // The size check uses <, so a device is only added while a free slot
                            // remains in the offset array.
                            if (!activity.devices.contains(bluetoothLeDevice.e()) && activity.devices.size() < activity.ringOffsetsX.length) {
                                activity.devices.add(bluetoothLeDevice.e());
                                // Only the first device added records, through onEventDuration,
                                // the time elapsed since activity.startTime.
                                if (activity.devices.size() == 1) {
                                    MobJaAgentProxy.onEventDuration(activity.activity, "JDweilink_201506253|10", System.currentTimeMillis() - activity.startTime);
                                }
                                // The popup index is the size minus one after the add. For
                                // example, with four offsets the fourth device gets index 3, and a
                                // fifth is rejected by the size check above.
                                View popupView = BluetoothPopupUtil.showPopup(activity, (View) activity.avatarView.getParent(), activity.ringOffsetsX[activity.devices.size() - 1], activity.ringOffsetsY[activity.devices.size() - 1]);
                                TextView nameText = (TextView) popupView.findViewById(R.id.tv_name);
                                CircularProgressBar circularProgressBar = (CircularProgressBar) popupView.findViewById(R.id.progressbar);
                                // The progress bar starts hidden and is handed, together with the
                                // device and this receiver, to BleDeviceClickListener for the tap.
                                circularProgressBar.setVisibility(View.GONE);
                                nameText.setText(bluetoothLeDevice.e().getName());
                                popupView.setOnClickListener(new BleDeviceClickListener(this, bluetoothLeDevice, circularProgressBar));
                            }
                        }
                    }
                }
            }
        } else if ("com.xtremeprog.sdk.ble.no_bt_adapter".equals(action)) {
            // Without an adapter, NoAdapterRunnable handles the case on the UI thread.
            activity.runOnUiThread(new NoAdapterRunnable(this));
        }
        // Third chain: ACTION_F0_SENDBACK carries a nested _bundle holding the product UUID and
        // device id.
        if (action.equals("com.example.bluetooth.le.ACTION_F0_SENDBACK")) {
            activity.logView.append("收到F0回应，开始绑定。。。\n");
            Bundle dataBundle = bundle.getBundle("_bundle");
            String uuid = dataBundle.getString("_productUUid");
            String device_id = dataBundle.getString("_deviceId");
            MobJaAgentProxy.onEvent(activity.activity, "JDweilink_201506261|21");
            JdLog.logAndPersist("ACTION_F0_SENDBACK==", "uuid=" + uuid + ",device_id=" + device_id + ",curMacHeader3=" + activity.pendingAddress);
            // Only uuid is used for binding, and device_id is read just for the log. The address
            // passed is activity.pendingAddress rather than anything from the reply, and the last
            // argument is the string "false".
            activity.bindDevice(uuid, activity.pendingAddress, "false");
        } else if (action.equals("com.xtremeprog.sdk.ble.characteristic_write")) {
            // Any characteristic-write broadcast is logged as F0 success, whichever command was
            // written.
            activity.logView.append("F0发送成功\n");
        }
    }
}
