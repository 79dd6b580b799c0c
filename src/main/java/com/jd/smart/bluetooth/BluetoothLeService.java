/*
 * Runs a bound Android service that holds a single GATT connection to a Bluetooth LE device and
 * gives its clients a way to connect, enable indications and write data. initialize() must succeed
 * first, because connect, disconnect, enableNotification and sendData all return early while
 * bluetoothAdapter is null. connect() tears down any earlier GATT, then opens a new one with a
 * callback object built around this service. handleResponse dispatches device replies on a command
 * byte: it broadcasts intents that carry the shared extras bundle, answers with a follow-up
 * command, or posts the data to the handler. Unbinding closes the GATT.
 */
package com.jd.smart.bluetooth;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.jd.smart.log.Logger;
import com.jd.smart.utils.AddressUtils;
import com.jd.smart.utils.ByteUtils;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class BluetoothLeService extends Service {
    final static String TAG = BluetoothLeService.class.getSimpleName();
    public final static UUID UUID_SERVICE = UUID.fromString(BleUuids.SERVICE);
    public final static UUID UUID_CHARACTERISTIC = UUID.fromString(BleUuids.CHARACTERISTIC);
    public final static UUID UUID_WRITE = UUID.fromString(BleUuids.WRITE);
    public final static UUID UUID_NOTIFY = UUID.fromString(BleUuids.NOTIFY);

    // BluetoothAdapter用于蓝牙相关的配置和管理
    private BluetoothAdapter bluetoothAdapter;
    // BluetoothManager用于管理蓝牙设备 。通过它提供的接口来对连接的（或对设备的搜索）蓝牙设备进行管理
    private BluetoothManager bluetoothManager;
    /**
     * Compared with the requested address in connect to decide whether the current bluetoothGatt
     * can be reused instead of opening a new connection.
     */
    private String bluetoothDeviceAddress;

    BluetoothGatt bluetoothGatt;
    byte[] lastData;
    byte commandType;
    int pendingCount;

    /**
     * Starts at 0, and connect sets it to 1 whenever a connection attempt starts.
     */
    int connectionState = 0;

    /**
     * One bundle is reused for the whole service lifetime: connect overwrites receiver_device_id,
     * and broadcastAction attaches the bundle to every intent, so receivers always see the id from
     * the latest connect call.
     */
    private Bundle extras = new Bundle();

    /*接收方设备的ID*/
    public String receiverDeviceId;
    /**
     * 产品id
     */
    public String productUuid;

    /*初始化Service*/
    public final boolean initialize() {
        // The manager is fetched only once, but the adapter below is read again on every call.
        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                Log.e(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }

        // adapter一般等于bluetoothManage.getAdapter()
        bluetoothAdapter = bluetoothManager.getAdapter();

        if (bluetoothAdapter == null) {
            Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }
        
        return true;
    }

    /*连接BLE设备*/
    public final boolean connect(String address) {
        // Tearing down first means at most one GATT object is alive at a time; after close()
        // returns, bluetoothGatt is null.
        disconnect();
        close();

        if (bluetoothAdapter != null && address != null) {
        	// The receiver id is derived and stored even if the connection attempt fails later on.
        	receiverDeviceId = AddressUtils.toDeviceId(address);
        	extras.putString("receiver_device_id", receiverDeviceId);
        } else {
            Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }

        if (bluetoothDeviceAddress != null && address.equals(this.bluetoothDeviceAddress)
                && bluetoothGatt != null) {
            Log.d(TAG, "Trying to use an existing mBluetoothGatt for connection.");
            if (bluetoothGatt.connect()) {
                connectionState = 1;
                return true;
            } else {
                return false;
            }
        }

        // getRemoteDevice throws IllegalArgumentException for a malformed hardware address instead
        // of returning null.
        final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            Log.w(TAG, "Device not found.  Unable to connect.");
            return false;
        }
        
        // autoConnect is false, so this is a direct connection attempt whose result arrives
        // asynchronously through gattCallback; returning true only means the attempt was started.
        bluetoothGatt = device.connectGatt(this, false, gattCallback);
        Log.d(TAG, "Trying to create a new connection.");
        connectionState = 1;
        return true;

    }

    /*断开BLE连接*/
    public final void disconnect() {
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        // Only drops the link; the GATT object stays allocated until close() runs.
        bluetoothGatt.disconnect();
    }

    /*关闭资源*/
    public final void close() {
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
            bluetoothGatt = null;
        }
    }

    /*启动通知*/
    public final void enableNotification(BluetoothGattCharacteristic characteristic) {
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }

        // This enables delivery on the local side only; the peer starts sending once the
        // configuration descriptor write below completes.
        bluetoothGatt.setCharacteristicNotification(characteristic, true);

        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID
                .fromString(BleUuids.CLIENT_CHARACTERISTIC_CONFIG));

        Log.i(TAG, "enable notification");
        // Writes the indication value, not the notification value, into the client configuration
        // descriptor.
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);

        // The write is asynchronous, and its outcome is reported to gattCallback.
        bluetoothGatt.writeDescriptor(descriptor);
    }

    /*发送数据*/
    public final void sendData(byte[] bytes) {
        if (writeCharacteristic == null || (writeCharacteristic.getProperties() | 0x08) <= 0) {
            return;
        }
        
        Logger.info(TAG, "send data = " + Arrays.toString(bytes));
        
        writeCharacteristic.setValue(bytes);
        BluetoothGattCharacteristic characteristic = writeCharacteristic;
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }

        // Android GATT runs one operation at a time, so this returns false if an earlier write or
        // descriptor write is still pending.
        bluetoothGatt.writeCharacteristic(characteristic);
    }

    /**
     * 获取远程蓝牙设备的服务
     */
    public final List<BluetoothGattService> getSupportedGattServices() {
        // Returns null when there is no connection; otherwise returns whatever services have been
        // discovered so far.
        if (bluetoothGatt == null) {
            return null;
        }

        return bluetoothGatt.getServices();
    }

    /*蓝牙读写character*/
    BluetoothGattCharacteristic writeCharacteristic, notifyCharacteristic;

    /*发送带有extras的广播*/
    final void broadcastAction(final String action) {
        // Every action broadcast carries the shared extras bundle under the key "_bundle".
        final Intent intent = new Intent(action);
        intent.putExtra("_bundle", extras);
        sendBroadcast(intent);
    }

    /*按指令字节处理设备返回的数据*/
    void handleResponse(byte command, byte[] data) {
        // Command bytes are signed Java bytes: -16 is 0xF0, -15 is 0xF1, -14 is 0xF2 and -13 is
        // 0xF3.
        switch (command) {
            case -16:
                // The bytes are decoded with the platform default charset, and the two broadcasts
                // that follow are sent in this order.
                productUuid = new String(ByteUtils.subBytes(data, 1, 7));
                Logger.debug(TAG, "product_uuid=" + productUuid);
                broadcastAction("com.example.bluetooth.le.ACTION_INFO_RECEIVE");
                broadcastAction("com.example.bluetooth.le.ACTION_F0_SENDBACK");
                break;
            case -15:
                // A zero status only produces a debug log, and any other status is ignored.
                if (ByteUtils.subBytes(data, 1, data.length)[0] == 0) {
                    Logger.debug("ACTION\u2014\u2014BleConfig.USERINFO=",
                            "\u7528\u6237\u4fe1\u606f\u540c\u6b65\u6210\u529f");
                }
                break;
            case -14:
                if (ByteUtils.subBytes(data, 1, data.length)[0] == 0) {
                    Logger.debug("ACTION\u2014\u2014BleConfig.TIME=", "\u65f6\u95f4\u540c\u6b65\u6210\u529f");
                }
                // The follow-up command is sent whatever status the device reported.
                sendData(BleCommands.POST_TIME_SYNC_COMMAND);
                break;
            case -13:
                break;
            default:
                // Every unlisted command is handed to the handler, so the runnable runs on the
                // thread whose looper created the handler, not on the Bluetooth callback thread.
                handler.post(new ReceivedDataRunnable(this, data));
                break;
        }
    }

    /*广播characteristic的UUID和原始数据*/
    void broadcastUpdate(String action, BluetoothGattCharacteristic characteristic) {
        Intent intent = new Intent(action);
        intent.putExtra("com.example.bluetooth.le.EXTRA_UUID_CHAR", characteristic.getUuid().toString());
        byte[] value = characteristic.getValue();
        // The raw bytes are left out when the value is null or empty, so receivers must cope with
        // that extra being absent.
        if (value != null && value.length > 0) {
            intent.putExtra("com.example.bluetooth.le.EXTRA_DATA_RAW", value);
        }
        sendBroadcast(intent);
    }
    
    private final IBinder binder = new BleBinder(this);
    
    Handler handler = new Handler();
    
    /**
     * Built once when the service is constructed and passed to every connectGatt call.
     */
    private final BluetoothGattCallback gattCallback = new BleGattCallback(this);
	
    /*发送init command*/
    public final void sendInitCommand() {
        // Goes through sendData, so it does nothing until writeCharacteristic has been set.
        sendData(BleCommands.initCommand());
    }
    
    /**
     * (non-Javadoc)
     *
     * @see android.app.Service#onBind(android.content.Intent)
     */
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * (non-Javadoc)
     *
     * @see android.app.Service#onUnbind(android.content.Intent)
     */
    @Override
    public boolean onUnbind(Intent intent) {
        // Releases the GATT when the last client unbinds, so a client that binds again has to
        // connect again.
        close();
        return super.onUnbind(intent);
    }
}
