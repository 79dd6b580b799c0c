package com.jd.smart.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The device stream a timer sets, as the device page's timer control describes it: feed, stream,
 * its type and name, the colour of the page, and value_des, a list of one-entry maps from stream
 * value to label (for example {"1": "开"}).
 */
public class TimerStreamAO implements Serializable {
    private String feed_id;
    private String stream_id;
    private String stream_type;
    private String stream_name;
    private String refer_color;
    private ArrayList<Map<String, String>> value_des;

    public String getFeed_id() {
        return feed_id;
    }

    public void setFeed_id(String feed_id) {
        this.feed_id = feed_id;
    }

    public String getStream_id() {
        return stream_id;
    }

    public void setStream_id(String stream_id) {
        this.stream_id = stream_id;
    }

    public void setStream_type(String stream_type) {
        this.stream_type = stream_type;
    }

    public void setStream_name(String stream_name) {
        this.stream_name = stream_name;
    }

    public void setRefer_color(String refer_color) {
        this.refer_color = refer_color;
    }

    public List<Map<String, String>> getValue_des() {
        return value_des;
    }

    public void setValue_des(List<Map<String, String>> value_des) {
        this.value_des = value_des == null ? null : new ArrayList<Map<String, String>>(value_des);
    }

    /**
     * Label of a stream value from value_des, or the value itself when it has none.
     */
    public String labelOf(String value) {
        if (value_des != null && value != null) {
            for (Map<String, String> map : value_des) {
                if (map.containsKey(value)) {
                    return map.get(value);
                }
            }
        }
        return value;
    }
}
