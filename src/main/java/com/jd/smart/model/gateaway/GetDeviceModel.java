package com.jd.smart.model.gateaway;

import java.io.Serializable;

/** A device the gateway reports (LAN command answers): its address, product, keys, and the batch activation result once it was added. */
public class GetDeviceModel implements Serializable {
    private String mac;
    private String parentmac;
    private String productuuid;
    private String feedid;
    private String devkey;
    private String devtype;
    private String ip;
    private String port;
    private String lancon;
    private String trantype;
    private String protocol;
    private String state;
    private String version;
    private BatchActiveModel model;

    public String getMac() {
        return mac;
    }

    public String getParentmac() {
        return parentmac;
    }

    public String getProductuuid() {
        return productuuid;
    }

    public String getFeedid() {
        return feedid;
    }

    public String getDevkey() {
        return devkey;
    }

    public String getDevtype() {
        return devtype;
    }

    public String getIp() {
        return ip;
    }

    public String getPort() {
        return port;
    }

    public String getLancon() {
        return lancon;
    }

    public String getTrantype() {
        return trantype;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getState() {
        return state;
    }

    public String getVersion() {
        return version;
    }

    public BatchActiveModel getModel() {
        return model;
    }
}
