package com.xtremeprog.sdk.ble;

import android.bluetooth.BluetoothDevice;

/**
 * Stand-in for the BLE SDK's scanned device: the platform device, its RSSI and its parsed scan
 * record.
 */
public class BluetoothLeDevice {
    private final BluetoothDevice device;
    private final int rssi;
    private final byte[] scanRecord;
    private final long timestamp;
    private final AdRecordStore records;

    public BluetoothLeDevice(BluetoothDevice device, int rssi, byte[] scanRecord, long timestamp) {
        this.device = device;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
        this.timestamp = timestamp;
        this.records = new AdRecordStore(scanRecord);
    }

    /** The device address. */
    public String a() {
        return device.getAddress();
    }

    /** The advertising records. */
    public AdRecordStore b() {
        return records;
    }

    /** The device name. */
    public String f() {
        return device.getName();
    }

    /** The platform device. */
    public BluetoothDevice e() {
        return device;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BluetoothLeDevice && a().equals(((BluetoothLeDevice) o).a());
    }

    @Override
    public int hashCode() {
        return a().hashCode();
    }
}
