package com.jd.smart.model.ble;

import com.jd.smart.model.ProductModel;
import com.xtremeprog.sdk.ble.BluetoothLeDevice;

/**
 * A device found by the BLE scan, with its product once the backend named it.
 */
public class BleDevice {
    private final BluetoothLeDevice device;
    private ProductModel product;

    public BleDevice(BluetoothLeDevice device, ProductModel product) {
        this.device = device;
        this.product = product;
    }

    public BluetoothLeDevice getDevice() {
        return device;
    }

    public ProductModel getProduct() {
        return product;
    }
}
