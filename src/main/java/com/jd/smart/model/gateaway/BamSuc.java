package com.jd.smart.model.gateaway;

import java.io.Serializable;

/** A sub-device the batch activation took: its feed, access key and servers. */
public class BamSuc implements Serializable {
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

    public void setAccess_key(String access_key) {
        this.access_key = access_key;
    }

    public String getServer_ip() {
        return server_ip;
    }

    public void setServer_ip(String server_ip) {
        this.server_ip = server_ip;
    }

    public String getAes_server_ip() {
        return aes_server_ip;
    }

    public void setAes_server_ip(String aes_server_ip) {
        this.aes_server_ip = aes_server_ip;
    }

    public String getJoylink_server() {
        return joylink_server;
    }

    public void setJoylink_server(String joylink_server) {
        this.joylink_server = joylink_server;
    }
}
