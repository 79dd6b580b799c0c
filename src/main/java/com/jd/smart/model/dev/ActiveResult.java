package com.jd.smart.model.dev;

import java.io.Serializable;

/**
 * The "result" of activating a device on the backend: its new feed id and the keys and servers
 * that are then written to the device.
 */
public class ActiveResult implements Serializable {
    private String feed_id;
    private String access_key;
    private String server_ip;
    private String aes_server_ip;
    private String joylink_server;

    public String getFeed_id() {
        return feed_id;
    }

    public void setFeed_id(String feed_id) {
        this.feed_id = feed_id;
    }

    public String getAccess_key() {
        return access_key;
    }

    public String getServer_ip() {
        return server_ip;
    }

    public String getAes_server_ip() {
        return aes_server_ip;
    }

    public String getJoylink_server() {
        return joylink_server;
    }
}
