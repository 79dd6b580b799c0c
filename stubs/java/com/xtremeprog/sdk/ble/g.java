package com.xtremeprog.sdk.ble;

import java.util.UUID;

/**
 * Stand-in for the BLE SDK's GATT characteristic (obfuscated name "g"): a UUID and the value to
 * write.
 */
public class g {
    final String address;
    final UUID uuid;
    private byte[] value;

    g(String address, UUID uuid) {
        this.address = address;
        this.uuid = uuid;
    }

    /** Sets the value the next write sends. */
    public boolean a(byte[] value) {
        this.value = value == null ? null : value.clone();
        return true;
    }

    /** The value last set. */
    public byte[] c() {
        return value;
    }
}
