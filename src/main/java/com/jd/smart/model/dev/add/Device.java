package com.jd.smart.model.dev.add;

import java.io.Serializable;

/**
 * What is written to a device after activation ({"cmd":3,"device":...,"data":this}): its feed id,
 * the access key (and the local key made from it) and the servers it is to talk to.
 */
public class Device implements Serializable {
    private String mac;
    private String feedid;
    private String accesskey;
    private String localkey;
    private String server;
    private String tcpaes;
    private String joylink_server;
    private String lancon;
    private String location;

    public Device(String mac, String feedid, String accesskey, String server, String location) {
        this.mac = mac;
        this.feedid = feedid;
        this.accesskey = accesskey;
        this.server = server;
        this.location = location;
    }

    public String getFeedid() {
        return feedid;
    }

    public void setLocalkey(String localkey) {
        this.localkey = localkey;
    }

    public void setTcpaes(String tcpaes) {
        this.tcpaes = tcpaes;
    }

    public void setJoylink_server(String joylink_server) {
        this.joylink_server = joylink_server;
    }

    public void setLancon(String lancon) {
        this.lancon = lancon;
    }
}
