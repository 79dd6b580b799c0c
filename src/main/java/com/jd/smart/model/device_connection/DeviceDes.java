package com.jd.smart.model.device_connection;

import java.io.Serializable;

/**
 * One option of a device stream in a linkage rule: key is the value sent, value the label shown, id names a common option; status marks it chosen.
 */
public class DeviceDes implements Serializable {
    private Integer id;
    private String key;
    private String value;
    private String description;
    private boolean status;

    public Integer getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }


    public String getDescription() {
        return description;
    }
}
