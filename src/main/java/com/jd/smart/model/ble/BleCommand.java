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

    public void setStream_id(String stream_id) {
        this.stream_id = stream_id;
    }

    public String getCurrent_value() {
        return current_value;
    }

    public void setCurrent_value(String current_value) {
        this.current_value = current_value;
    }
}
