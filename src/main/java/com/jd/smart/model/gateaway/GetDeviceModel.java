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

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getParentmac() {
        return parentmac;
    }

    public void setParentmac(String parentmac) {
        this.parentmac = parentmac;
    }

    public String getProductuuid() {
        return productuuid;
    }

    public void setProductuuid(String productuuid) {
        this.productuuid = productuuid;
    }

    public String getFeedid() {
        return feedid;
    }

    public void setFeedid(String feedid) {
        this.feedid = feedid;
    }

    public String getDevkey() {
        return devkey;
    }

    public void setDevkey(String devkey) {
        this.devkey = devkey;
    }

    public String getDevtype() {
        return devtype;
    }

    public void setDevtype(String devtype) {
        this.devtype = devtype;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getLancon() {
        return lancon;
    }

    public void setLancon(String lancon) {
        this.lancon = lancon;
    }

    public String getTrantype() {
        return trantype;
    }

    public void setTrantype(String trantype) {
        this.trantype = trantype;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public BatchActiveModel getModel() {
        return model;
    }

    public void setModel(BatchActiveModel model) {
        this.model = model;
    }
}
