/*
 * Receives BLE broadcasts for a BleBaseActivity, updates its status text and log, and drives a
 * fixed connect-and-handshake sequence with one target device whose id is activity.bleDeviceId. A
 * device_found broadcast is matched against that id, either by address or by advertising data, and
 * the device is connected on a match. Then service_discovered stores connectionId and
 * writeCharacteristic on the activity and writes the BleCommandBuilder.getReset() command. Each
 * reply broadcast moves the chain on: the F0 reply triggers the sync-time write, the F2 reply the
 * owner-profile write, and the F1 reply marks the link connected. Every intent, matched or not, is
 * finally passed to activity.handleIntent.
 */
package com.jd.smart.activity.ble;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jd.smart.JDApplication;
import com.jd.smart.ble.BleCommandBuilder;
import com.jd.smart.ble.BleUtils;
import com.jd.smart.log.JdLog;
import com.jd.smart.utils.HexUtils;
import com.jd.smart.utils.NumberUtils;
import com.weltetia.cloud.jbox.utils.MobJaAgentProxy;
import com.xtremeprog.sdk.ble.AdRecord;
import com.xtremeprog.sdk.ble.BluetoothLeDevice;
import com.xtremeprog.sdk.ble.g;
import com.xtremeprog.sdk.ble.h;
import com.xtremeprog.sdk.ble.u;

import java.util.Collection;
import java.util.Iterator;

class BleBaseReceiver extends BroadcastReceiver {
    final BleBaseActivity activity;

    BleBaseReceiver(BleBaseActivity bleBaseActivity) {
        super();
        activity = bleBaseActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        String action = intent.getAction();
        if (action.equals("com.xtremeprog.sdk.ble.gatt_connected")) {
            // A GATT connect shows the status 连接中 (connecting) even though the log says connected.
            // 已连接 is set only later, by the upload, characteristic-write or F1-reply branches.
            activity.showConnectionStatus(activity.bleDeviceId, "连接中", action);
            activity.appendLog("连接成功  ");
        }
        else if (action.equals("com.xtremeprog.sdk.ble.gatt_disconnected")) {
            activity.showConnectionStatus(activity.bleDeviceId, "未连接", action);
            activity.appendLog("连接断开");
            MobJaAgentProxy.onEvent(activity.activity, "JDweilink_201506261|28");
            activity.toggleScan(true);
        }
else if (action.equals("com.example.bluetooth.le.ACTION_INFO_UPLOAEDING")) {
            activity.showConnectionStatus(activity.bleDeviceId, "同步中", action);
        } else if (action.equals("com.example.bluetooth.le.ACTION_INFO_UPLOADED")) {
            activity.showConnectionStatus(activity.bleDeviceId, "已连接", action);
            // The status is set to 已连接 before onDataUploaded is called.
            activity.onDataUploaded();
        }else if (action.equals("com.xtremeprog.sdk.ble.characteristic_write")) {
            activity.appendLog("写入成功");
            activity.showConnectionStatus(activity.bleDeviceId, "已连接", action);
        }else if (action.equals("com.xtremeprog.sdk.ble.device_found")) {
            JdLog.logAndPersist(activity.className, "action = " + action);

            // The DEVICE, RSSI and SCAN_RECORD extras are read from the bundle, so this branch
            // needs the intent to carry extras.
            BluetoothDevice device = (BluetoothDevice) extras.getParcelable("DEVICE");
            JdLog.logAndPersist(activity.className, "device name = " + device.getName() + " address = " + device.getAddress());
            // Two address forms are compared with bleDeviceId, ignoring case: the address with
            // separators stripped and then passed through reverseHex, and the raw address passed
            // through reverseHex. If either equals the id, the advertising data is skipped and the
            // else branch below connects directly. The scan records are inspected only when both
            // forms differ.
            if (!(NumberUtils.reverseHex(NumberUtils.stripSeparators(device.getAddress())).equalsIgnoreCase(activity.bleDeviceId)) && !(NumberUtils.reverseHex(device.getAddress()).equalsIgnoreCase(activity.bleDeviceId))) {
                int rssi = extras.getInt("RSSI");
                byte[] scanRecord = extras.getByteArray("SCAN_RECORD");
                // The RSSI, raw scan record and current time are wrapped in a BluetoothLeDevice
                // only so that its advertising records can be walked below.
                final BluetoothLeDevice leDevice = new BluetoothLeDevice(device, rssi, scanRecord, System.currentTimeMillis());
                JdLog.logAndPersist(activity.className, u.a(scanRecord));
                boolean isFound = false;
                Collection<AdRecord> adRecords = leDevice.b().a();
                if (adRecords.size() > 0) {
                    String curMacHeader = "";
                    Iterator iterator = adRecords.iterator();
                    while (iterator.hasNext()) {
                        AdRecord adRecord = (AdRecord) iterator.next();
                        // only the manufacturer specific data record (0xFF) carries the MAC header
                        if (adRecord.c() != 255) {
                            continue;
                        }
                        // The record bytes go through HexUtils.toHexString and then
                        // BleUtils.extractHexPayload; that result is what gets compared with
                        // bleDeviceId.
                        curMacHeader = BleUtils.extractHexPayload(HexUtils.toHexString(adRecord.a()));
                        JdLog.logAndPersist(activity.className, "curMacHeader = " + curMacHeader);
                        // Prefixing with "" turns a null payload into the text "null" instead of
                        // throwing, so a null payload just fails the comparison. The loop stops at
                        // the first record that matches.
                        if (("" + curMacHeader).equalsIgnoreCase(activity.bleDeviceId)) {
                            isFound = true;
                            break;
                        }
                    }
                }
                if (isFound) {
                    activity.appendLog("发现匹配设备  " + device.getName());
                    // Both match paths call bleClient.b() and then d(address) in the same order.
                    // The target id and device address are stored on JDApplication only when d
                    // returns true.
                    activity.bleClient.b();
                    if (activity.bleClient.d(device.getAddress())) {
                        activity.appendLog("正在连接  " + device.getAddress());
                        JDApplication.getInstance().setA2Token(activity.bleDeviceId);
                    JDApplication.getInstance().setUserPin(device.getAddress());
                    }
                }else{
                    // On a mismatch nothing is connected; the log line puts the target id next to
                    // the device name and address so they can be compared.
                    activity.appendLog("设备不匹配  " + "target = " + activity.bleDeviceId + "," + "device = " + device.getName() + ",addres = " + device.getAddress());
                }
            }else {
                // Direct address match: the connect steps are the same as on the advertising-data
                // path, plus a persisted log line.
                activity.appendLog("发现匹配设备  " + device.getName());
                activity.bleClient.b();
                if (activity.bleClient.d(device.getAddress())) {
                    JdLog.logAndPersist(activity.className, "正在连接  " + device.getAddress());
                    activity.appendLog("正在连接  " + device.getAddress());
                    JDApplication.getInstance().setA2Token(activity.bleDeviceId);
                    JDApplication.getInstance().setUserPin(device.getAddress());
                }
            }
        } else if (action.equals("com.xtremeprog.sdk.ble.service_discovered")) {
            // connectionId is overwritten on every discovery and is the address that every later
            // write in this receiver uses.
            activity.connectionId = extras.getString("ADDRESS");
            // If the lookup by UUID_SERVICE returns null, nothing else happens here: there is no
            // notify setup and writeCharacteristic is not assigned.
            h service = activity.bleClient.a(activity.connectionId, BleCommandBuilder.UUID_SERVICE);
            if (service != null) {
                activity.appendLog("发现JDSmart service");
                // The notify characteristic is handled before the first command is sent on the
                // write characteristic.
                g notifyCharacteristic = service.a(BleCommandBuilder.UUID_NOTIFY);
                if (notifyCharacteristic != null) {
                    activity.appendLog("发现JDSmart indicate service");
                    activity.bleClient.d(activity.connectionId, notifyCharacteristic);
                }
                // writeCharacteristic is kept on the activity because the F0 and F2 reply branches
                // below write through it, so they need this step to have run first.
                activity.writeCharacteristic = service.a(BleCommandBuilder.UUID_WRITE);
                if (activity.writeCharacteristic != null) {
                    activity.appendLog("发现JDSmart write service，写入F0");
                    // The static BleCommandBuilder.isSetNotify flag is cleared on every discovery,
                    // before the reset command is built.
                    BleCommandBuilder.isSetNotify = false;
                    byte[] resetCommand = BleCommandBuilder.getReset();
                    // Each command here and in the F0 and F2 reply branches is sent the same way:
                    // its bytes are passed to writeCharacteristic.a, then bleClient.a is called
                    // with connectionId, the characteristic and an empty string.
                    activity.writeCharacteristic.a(resetCommand);
                    activity.bleClient.a(activity.connectionId, activity.writeCharacteristic, "");
                    // The write characteristic is also handed to the application through
                    // setBleCallback, so code outside this receiver can reach it.
                    JDApplication.getInstance().setBleCallback(activity.writeCharacteristic);
                }
            }
        } else if (action.equals("com.example.bluetooth.le.ACTION_F0_SENDBACK")) {
            MobJaAgentProxy.onEvent(activity.activity, "JDweilink_201506261|21");
            JdLog.logAndPersist(activity.className, "收到F0发送回应，开始发送F2");
            activity.appendLog("收到F0发送回应，开始发送F2");
            // The F0 reply moves the handshake on to the sync-time command (logged as F2), using
            // the writeCharacteristic and connectionId stored at service discovery.
            activity.writeCharacteristic.a(BleCommandBuilder.getSyncTime());
            activity.bleClient.a(activity.connectionId, activity.writeCharacteristic, "");
        }else if (action.equals("com.example.bluetooth.le.ACTION_F2_SENDBACK")) {
            JdLog.logAndPersist(activity.className, "收到F2发送回应，开始发送F1");
            activity.appendLog("收到F2发送回应，开始发送F1");
            // The F2 reply moves on to the owner-profile command (logged as F1).
            activity.writeCharacteristic.a(BleCommandBuilder.getOwnerProfile());
            activity.bleClient.a(activity.connectionId, activity.writeCharacteristic, "");

        }else if (action.equals("com.example.bluetooth.le.ACTION_F1_SENDBACK")) {
            JdLog.logAndPersist(activity.className, "收到F1发送回应，通信完成");
            activity.appendLog("收到F1发送回应，通信完成");
            // The F1 reply ends the handshake, and this chain sets the status to 已连接.
            activity.showConnectionStatus(activity.bleDeviceId, "已连接", action);
        }
        // handleIntent runs after the branch above for every action, including those no branch
        // matched, so the activity also sees each broadcast.
        activity.handleIntent(intent);
    }
}
