package com.jd.smart.model.ble;

import java.io.Serializable;

/**
 * One data-stream value read from a BLE 2.0 device.
 */
public class BleStream implements Serializable {
    private String stream_id;
    private String value;

    public void setStream_id(String stream_id) {
        this.stream_id = stream_id;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
