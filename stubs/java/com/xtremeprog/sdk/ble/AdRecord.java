package com.xtremeprog.sdk.ble;

/**
 * Stand-in for the BLE SDK's advertising record: one [length][type][data] entry of a scan record.
 */
public class AdRecord {
    private final int length;
    private final int type;
    private final byte[] data;

    public AdRecord(int length, int type, byte[] data) {
        this.length = length;
        this.type = type;
        this.data = data;
    }

    /** The record's data, without length and type bytes. */
    public byte[] a() {
        return data;
    }

    /** The record's type (0xFF manufacturer data, 0x02/0x03 16-bit service UUIDs...). */
    public int c() {
        return type;
    }
}
