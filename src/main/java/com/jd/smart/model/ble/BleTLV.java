package com.jd.smart.model.ble;

import java.io.Serializable;

/**
 * One tag-length-value entry of the BLE 2.0 protocol (2-byte tag, 1-byte length, value).
 */
public class BleTLV implements Serializable {
    private final int tag;
    private final int length;
    private final byte[] value;

    public BleTLV(int tag, int length, byte[] value) {
        this.tag = tag;
        this.length = length;
        this.value = value;
    }

    public int getTag() {
        return tag;
    }

    public int getLength() {
        return length;
    }

    public byte[] getValue() {
        return value;
    }

    @Override
    public String toString() {
        StringBuilder hex = new StringBuilder();
        if (value != null) {
            for (byte b : value) {
                hex.append(String.format("%02X", b & 0xff));
            }
        }
        return "BleTLV{tag=" + tag + ", length=" + length + ", value=" + hex + "}";
    }
}
