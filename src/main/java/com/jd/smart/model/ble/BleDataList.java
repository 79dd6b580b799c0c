package com.jd.smart.model.ble;

import java.io.Serializable;
import java.util.List;

/**
 * The JSON body of the cached BLE 2.0 readings uploaded to the backend.
 */
public class BleDataList implements Serializable {
    private List<BleCell> data;

    public BleDataList(List<BleCell> data) {
        this.data = data;
    }
}
