package com.jd.smart.model.home;

import java.io.Serializable;

/**
 * One data stream of a device on a home card (stream id and its current value), as the
 * card list, the status socket and the control reply send it.
 */
public class Stream implements Serializable {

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
