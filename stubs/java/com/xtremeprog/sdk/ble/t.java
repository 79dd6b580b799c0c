package com.xtremeprog.sdk.ble;

/**
 * Stand-in for the BLE SDK's base client interface (obfuscated name "t"): writing a
 * characteristic.
 */
public interface t {
    /** Writes the characteristic's value to the device at {@code address}. */
    boolean a(String address, g characteristic, String tag);
}
