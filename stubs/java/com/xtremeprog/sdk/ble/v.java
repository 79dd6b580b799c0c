package com.xtremeprog.sdk.ble;

import java.util.UUID;

/**
 * Stand-in for the BLE SDK's client interface (obfuscated name "v"), as BleService.e() hands it
 * out: scanning, connecting, services and notifications.
 */
public interface v extends t {
    /** Starts a scan: each device in range is broadcast as device_found. */
    void a();

    /** Stops the scan. */
    void b();

    /** Whether the adapter is on. */
    boolean c();

    /** Connection state: 2 connected, 3 not connected. */
    int d();

    /** Requests a connection; gatt_connected then service_discovered follow. */
    boolean d(String address);

    /** Disconnects the device. */
    void b(String address);

    /** The connected device's service, or null. */
    h a(String address, UUID serviceUuid);

    /** Enables notifications of the characteristic. */
    boolean d(String address, g characteristic);
}
