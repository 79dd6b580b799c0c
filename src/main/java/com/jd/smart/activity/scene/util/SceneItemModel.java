package com.jd.smart.activity.scene.util;

import com.jd.smart.model.dev.Stream;

import java.io.Serializable;
import java.util.List;

/**
 * One task of a scene as the create and edit screens build it: a "device" task carries feed_id and
 * the streams to set, a "time" task carries only delay (seconds).
 */
public class SceneItemModel implements Serializable {
    private String id;
    private String device_type;
    private String delay;
    private String feed_id;
    private String name;
    private String image;
    private List<Stream> streams;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDevice_type() {
        return device_type;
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public List<Stream> getStreams() {
        return streams;
    }

    public void setStreams(List<Stream> streams) {
        this.streams = streams;
    }

    @Override
    public String toString() {
        return "SceneItemModel{device_type='" + device_type + "', feed_id='" + feed_id + "', delay='" + delay + "'}";
    }
}
