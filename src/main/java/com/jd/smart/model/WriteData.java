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

    public int getApi_id() {
        return api_id;
    }

    public void setApi_id(int api_id) {
        this.api_id = api_id;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public String getMac() {
        return mac;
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

    public String getAccesskey() {
        return accesskey;
    }

    public void setAccesskey(String accesskey) {
        this.accesskey = accesskey;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getTcpaes() {
        return tcpaes;
    }

    public void setTcpaes(String tcpaes) {
        this.tcpaes = tcpaes;
    }

    public String getProduct_uuid() {
        return product_uuid;
    }

    public void setProduct_uuid(String product_uuid) {
        this.product_uuid = product_uuid;
    }
}
