package com.xtremeprog.sdk.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the BLE SDK's service (com.xtremeprog.sdk.ble.BleService, in the build the app
 * shipped with): instead of a Bluetooth radio it talks to the stand-in devices on
 * {@link StandInRadio}. It sends the SDK's broadcasts (device_found with the scan record,
 * gatt_connected, service_discovered, characteristic_write after each write,
 * characteristic_changed) and, like the shipped build, reads the app's notify frames: the replies
 * to the F0/F1/F2/F4 commands become ACTION_F0/F1/F2/F4_SENDBACK, measurement frames are kept for
 * upload through com.jd.smart.ble.BleUploadUtil.saveBleData, and JoyLink packets
 * ([count][index][18 bytes]) are joined and their frame ([type][length][TLVs]) is sent as
 * com.jd.smart.ble.JDSmart_JoyLink_Ble_Value with operate_type, content_length and VALUE.
 */
public class BleService extends Service {
    public static final String BLE_NOT_SUPPORTED = "com.xtremeprog.sdk.ble.not_supported";
    public static final String BLE_NO_BT_ADAPTER = "com.xtremeprog.sdk.ble.no_bt_adapter";
    public static final String BLE_DEVICE_FOUND = "com.xtremeprog.sdk.ble.device_found";
    public static final String BLE_GATT_CONNECTED = "com.xtremeprog.sdk.ble.gatt_connected";
    public static final String BLE_GATT_DISCONNECTED = "com.xtremeprog.sdk.ble.gatt_disconnected";
    public static final String BLE_SERVICE_DISCOVERED = "com.xtremeprog.sdk.ble.service_discovered";
    public static final String BLE_CHARACTERISTIC_WRITE = "com.xtremeprog.sdk.ble.characteristic_write";
    public static final String BLE_CHARACTERISTIC_CHANGED = "com.xtremeprog.sdk.ble.characteristic_changed";
    public static final String BLE_CHARACTERISTIC_NOTIFICATION = "com.xtremeprog.sdk.ble.characteristic_notification";
    static final String JOYLINK_VALUE = "com.jd.smart.ble.JDSmart_JoyLink_Ble_Value";
    static final String LE = "com.example.bluetooth.le.";

    /** The service's binder; {@link #a()} gives the service. */
    public class a extends Binder {
        public BleService a() {
            return BleService.this;
        }
    }

    private final IBinder binder = new a();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Client client = new Client();
    private final Set<String> connected = new HashSet<String>();
    private final Map<String, String> productUuids = new HashMap<String, String>();
    private final Map<String, ByteArrayOutputStream> packets = new HashMap<String, ByteArrayOutputStream>();
    private boolean scanning;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** The client the app drives the radio with. */
    public v e() {
        return client;
    }

    /** The SDK's broadcast actions. */
    public static IntentFilter b() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BLE_NOT_SUPPORTED);
        filter.addAction(BLE_NO_BT_ADAPTER);
        filter.addAction(BLE_DEVICE_FOUND);
        filter.addAction(BLE_GATT_CONNECTED);
        filter.addAction(BLE_GATT_DISCONNECTED);
        filter.addAction(BLE_SERVICE_DISCOVERED);
        filter.addAction(BLE_CHARACTERISTIC_WRITE);
        filter.addAction(BLE_CHARACTERISTIC_CHANGED);
        filter.addAction(BLE_CHARACTERISTIC_NOTIFICATION);
        filter.addAction(JOYLINK_VALUE);
        return filter;
    }

    private void broadcast(String action, Bundle extras) {
        Intent intent = new Intent(action);
        if (extras != null) {
            intent.putExtras(extras);
        }
        sendBroadcast(intent);
    }

    private Bundle address(String address) {
        Bundle b = new Bundle();
        b.putString("ADDRESS", address);
        return b;
    }

    /** The id the devices carry: the address without separators, bytes reversed ("AA:BB" -> "BBAA"). */
    static String deviceId(String address) {
        String hex = address.replace(":", "");
        StringBuilder sb = new StringBuilder();
        for (int i = hex.length(); i >= 2; i -= 2) {
            sb.append(hex, i - 2, i);
        }
        return sb.toString();
    }

    /** A notification from a device: the SDK's broadcasts and the app-protocol reading. */
    void deliver(String address, UUID characteristic, byte[] value) {
        if (!connected.contains(address)) {
            return;
        }
        Bundle changed = address(address);
        changed.putString("UUID", characteristic.toString());
        changed.putByteArray("VALUE", value);
        broadcast(BLE_CHARACTERISTIC_CHANGED, changed);
        if (value == null || value.length < 3) {
            return;
        }
        if (value[0] == 0) {
            readCommandFrame(address, value);
        } else {
            readJoyLinkPacket(address, value);
        }
    }

    private void readCommandFrame(String address, byte[] value) {
        int command = value[1] & 0xff;
        int length = value[2] & 0xff;
        Bundle data = new Bundle();
        data.putString("_deviceId", deviceId(address));
        data.putString("_productUUid", productUuids.get(address));
        Bundle extras = address(address);
        switch (command) {
            case 0xf0:
                String productUuid = new String(value, 3, Math.min(length, value.length - 3)).trim();
                productUuids.put(address, productUuid);
                data.putString("_productUUid", productUuid);
                extras.putBundle("_bundle", data);
                broadcast(LE + "ACTION_INFO_RECEIVE", extras);
                broadcast(LE + "ACTION_F0_SENDBACK", extras);
                break;
            case 0xf1:
                extras.putBundle("_bundle", data);
                broadcast(LE + "ACTION_F1_SENDBACK", extras);
                break;
            case 0xf2:
                extras.putBundle("_bundle", data);
                broadcast(LE + "ACTION_F2_SENDBACK", extras);
                break;
            case 0xf4:
                // reply: status (0 success) and the number of the setting it confirms
                data.putInt("_isSuccess", value[3]);
                data.putInt("_clockNum", value[4]);
                extras.putBundle("_bundle", data);
                broadcast(LE + "ACTION_F4_SENDBACK", extras);
                break;
            case 0xf3:
                break;
            default:
                // A measurement frame: kept as hex text for the app's upload of cached readings.
                saveReading(productUuids.get(address), deviceId(address), u.a(value));
                extras.putBundle("_bundle", data);
                extras.putByteArray("com.example.bluetooth.le.EXTRA_DATA_RAW", value);
                broadcast(LE + "ACTION_DATA_AVAILABLE", extras);
                break;
        }
    }

    private void saveReading(String productUuid, String deviceId, String hex) {
        try {
            // Looked up by name: the shipped SDK build called into the app here, and the name keeps
            // the service free of the app's upload classes at compile time.
            Class<?> util = Class.forName("com.jd.smart.ble.BleUploadUtil");
            Method save = util.getMethod("saveBleData", String.class, String.class, String.class);
            save.invoke(null, productUuid, deviceId, hex);
        } catch (Exception e) {
            android.util.Log.w("BleService", "reading not saved: " + e);
        }
    }

    private void readJoyLinkPacket(String address, byte[] value) {
        int total = value[0] & 0xff;
        int index = value[1] & 0xff;
        ByteArrayOutputStream buffer = packets.get(address);
        if (index == 0 || buffer == null) {
            buffer = new ByteArrayOutputStream();
            packets.put(address, buffer);
        }
        buffer.write(value, 2, value.length - 2);
        if (index == total - 1) {
            packets.remove(address);
            // The joined frame: [operate type][body length, 2 bytes little endian][TLV body].
            byte[] frame = buffer.toByteArray();
            if (frame.length < 3) {
                return;
            }
            int length = Math.min((frame[1] & 0xff) | (frame[2] & 0xff) << 8, frame.length - 3);
            Bundle extras = address(address);
            extras.putInt("operate_type", frame[0] & 0xff);
            extras.putInt("content_length", length);
            extras.putByteArray("VALUE", java.util.Arrays.copyOfRange(frame, 3, 3 + length));
            broadcast(JOYLINK_VALUE, extras);
        }
    }

    /** The client behind {@link #e()}. */
    class Client implements v {

        @Override
        public void a() {
            scanning = true;
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter == null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        broadcast(BLE_NO_BT_ADAPTER, null);
                    }
                });
                return;
            }
            for (final StandInDevice device : StandInRadio.all()) {
                final Bundle extras = new Bundle();
                extras.putParcelable("DEVICE", adapter.getRemoteDevice(device.address.toUpperCase()));
                extras.putInt("RSSI", -50);
                extras.putByteArray("SCAN_RECORD", device.scanRecord());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (scanning) {
                            broadcast(BLE_DEVICE_FOUND, extras);
                        }
                    }
                });
            }
        }

        @Override
        public void b() {
            scanning = false;
        }

        @Override
        public boolean c() {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            return adapter != null && adapter.isEnabled();
        }

        @Override
        public int d() {
            return connected.isEmpty() ? 3 : 2;
        }

        @Override
        public boolean d(final String address) {
            final StandInDevice device = StandInRadio.find(address);
            if (device == null) {
                return false;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    connected.add(device.address);
                    broadcast(BLE_GATT_CONNECTED, address(device.address));
                    broadcast(BLE_SERVICE_DISCOVERED, address(device.address));
                }
            });
            return true;
        }

        @Override
        public void b(final String address) {
            if (address == null || !connected.remove(address)) {
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    StandInDevice device = StandInRadio.find(address);
                    if (device != null) {
                        device.onDisconnect();
                    }
                    broadcast(BLE_GATT_DISCONNECTED, address(address));
                }
            });
        }

        @Override
        public h a(String address, UUID serviceUuid) {
            StandInDevice device = StandInRadio.find(address);
            if (device == null || !connected.contains(device.address)) {
                return null;
            }
            List<UUID> characteristics = device.services().get(serviceUuid);
            return characteristics == null ? null : new h(device.address, serviceUuid, characteristics);
        }

        @Override
        public boolean d(String address, g characteristic) {
            return characteristic != null && connected.contains(characteristic.address);
        }

        @Override
        public boolean a(String address, final g characteristic, String tag) {
            if (characteristic == null || characteristic.c() == null) {
                return false;
            }
            final StandInDevice device = StandInRadio.find(characteristic.address);
            if (device == null || !connected.contains(device.address)) {
                return false;
            }
            final byte[] value = Arrays.copyOf(characteristic.c(), characteristic.c().length);
            device.written.add(value);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Bundle extras = address(device.address);
                    extras.putString("UUID", characteristic.uuid.toString());
                    broadcast(BLE_CHARACTERISTIC_WRITE, extras);
                    device.onWrite(characteristic.uuid, value, new StandInDevice.Link() {
                        @Override
                        public void notify(final UUID uuid, final byte[] reply) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    deliver(device.address, uuid, reply);
                                }
                            });
                        }
                    });
                }
            });
            return true;
        }
    }
}
