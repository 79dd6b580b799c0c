package com.jd.smart.model.ble;

import java.io.Serializable;

/**
 * A stream command the BLE 2.0 control page sends to the device.
 */
public class BleCommand implements Serializable {
    private String stream_id;
    private String current_value;

    public String getStream_id() {
        return stream_id;
    }

    public String getCurrent_value() {
        return current_value;
    }
}
