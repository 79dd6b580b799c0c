package com.jd.smart.model.ble;

import java.util.List;
import java.io.Serializable;

/**
 * One reading of a BLE 2.0 device: its source, time and stream values.
 */
public class BleCell implements Serializable {
    private String source;
    private String time;
    private List<BleStream> streams;

    public BleCell() {
    }

    public BleCell(String source, String time, List<BleStream> streams) {
        this.source = source;
        this.time = time;
        this.streams = streams;
    }
}
