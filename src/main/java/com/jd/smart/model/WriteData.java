package com.jd.smart.model;

import java.io.Serializable;

/** The command that writes a BroadLink device's feed id, keys and servers (BLJDLib, api_id 17 "device_info_save"). */
public class WriteData implements Serializable {
    private int api_id;
    private String command;
    private String mac;
    private String feedid;
    private String accesskey;
    private String server;
    private String tcpaes;
    private String product_uuid;

    public void setApi_id(int api_id) {
        this.api_id = api_id;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getFeedid() {
        return feedid;
    }

    public void setFeedid(String feedid) {
        this.feedid = feedid;
    }

    public void setAccesskey(String accesskey) {
        this.accesskey = accesskey;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public void setTcpaes(String tcpaes) {
        this.tcpaes = tcpaes;
    }

    public void setProduct_uuid(String product_uuid) {
        this.product_uuid = product_uuid;
    }
}
