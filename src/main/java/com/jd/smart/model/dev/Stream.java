package com.jd.smart.model.dev;

import java.io.Serializable;

/**
 * One data stream of a device (for example "power" with its current value), as the server sends it
 * in device and scene lists. Serializable because scene tasks travel in intents.
 */
public class Stream implements Serializable {
    private String stream_id;
    private String stream_name;
    private String current_value;
    private String master_flag;
    private String units;
    // BLE 2.0 streams: value type ("int" / "string") and the TLV tag carrying the value
    private String ptype;
    private String tag_id;

    public String getStream_id() {
        return stream_id;
    }

    public void setStream_id(String stream_id) {
        this.stream_id = stream_id;
    }

    public String getStream_name() {
        return stream_name;
    }

    public void setStream_name(String stream_name) {
        this.stream_name = stream_name;
    }

    public String getCurrent_value() {
        return current_value;
    }

    public void setCurrent_value(String current_value) {
        this.current_value = current_value;
    }

    public String getMaster_flag() {
        return master_flag;
    }

    public void setMaster_flag(String master_flag) {
        this.master_flag = master_flag;
    }

    public String getUnits() {
        return units;
    }

    public String getPtype() {
        return ptype;
    }

    public String getTag_id() {
        return tag_id;
    }
}
