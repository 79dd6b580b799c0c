package com.jd.smart.activity.scene.util;

import java.io.Serializable;

/**
 * The stream a scene task sets, as the add-task screen offers it for choosing a value.
 */
public class SceneTaskParameterModel implements Serializable {
    private String stream_id;
    private String stream_name;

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
}
