package com.jd.smart.model.device_connection;

import java.io.Serializable;
import java.util.List;

/**
 * A device linkage rule as the rule list gives it: id, name, on/off status ("1" on) and its trigger and response entries.
 */
public class DCOptions implements Serializable {
    private Integer ifttt_id;
    private String name;
    private String ifttt_status;
    private List<Trigger> trigger;
    private List<Response> response;

    public Integer getIfttt_id() {
        return ifttt_id;
    }

    public String getName() {
        return name;
    }

    public String getIfttt_status() {
        return ifttt_status;
    }

    public void setIfttt_status(String ifttt_status) {
        this.ifttt_status = ifttt_status;
    }

    public List<Trigger> getTrigger() {
        return trigger;
    }

    public List<Response> getResponse() {
        return response;
    }
}
