package com.jd.smart.model.ble;

import java.io.Serializable;

/**
 * The JSON body of one BLE 2.0 reading as the control page hands it to its web page.
 */
public class BleData implements Serializable {
    private BleCell data;

    public BleData(BleCell data) {
        this.data = data;
    }
}
