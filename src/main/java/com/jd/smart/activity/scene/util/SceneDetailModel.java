package com.jd.smart.activity.scene.util;

import java.io.Serializable;
import java.util.List;

/**
 * One task of a saved scene as getSceneDetail returns it. The server names the kind "type";
 * tasks added on the phone set device_type, which getType falls back to.
 */
public class SceneDetailModel implements Serializable {
    private String id;
    private String type;
    private String device_type;
    private String delay;
    private String feed_id;
    private String device_name;
    private String device_delete;
    private String images;
    private List<SceneStream> streams;

    public String getId() {
        return id;
    }

    public String getType() {
        return type != null ? type : device_type;
    }

    public void setDevice_type(String device_type) {
        this.device_type = device_type;
    }

    public String getDelay() {
        return delay;
    }

    public void setDelay(String delay) {
        this.delay = delay;
    }

    public String getFeed_id() {
        return feed_id;
    }

    public void setFeed_id(String feed_id) {
        this.feed_id = feed_id;
    }

    public String getDevice_name() {
        return device_name;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public String getDevice_delete() {
        return device_delete;
    }

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public List<SceneStream> getStreams() {
        return streams;
    }

    public void setStreams(List<SceneStream> streams) {
        this.streams = streams;
    }
}
