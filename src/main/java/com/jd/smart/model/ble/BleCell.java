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

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public List<BleStream> getStreams() {
        return streams;
    }

    public void setStreams(List<BleStream> streams) {
        this.streams = streams;
    }
}
