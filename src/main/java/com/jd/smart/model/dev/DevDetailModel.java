package com.jd.smart.model.dev;

import java.io.Serializable;

/**
 * 用户设备列表（listAllUserDevices）中的一台设备。status为"1"表示云端在线，lanStatus为1表示局域网内在线；
 * type为0是没有设备时显示的虚拟体验项。msg_*是该设备最新的未读消息。
 */
public class DevDetailModel implements Serializable {
    private String feed_id;
    private String device_id;
    private String device_name;
    private String product_id;
    private String product_uuid;
    private String cid;
    private String p_img_url;
    private String c_img_url;
    private String status;
    private String device_page_type;
    private String share_from;
    private String sfeed_id;
    private String card_set_status;
    private String ble_protocol;
    private String deviceId_ble;
    private String[] stream_type_list;
    private Stream stream;
    private String msg_id;
    private String msg;
    private String msg_type;
    private String msg_priority;
    private int type;
    /** 局域网在线状态，不来自服务端 */
    public transient int lanStatus;
    /** 是否为默认（已启用）设备，不来自服务端 */
    private transient boolean check;

    public String getFeed_id() {
        return feed_id;
    }

    public void setFeed_id(String feed_id) {
        this.feed_id = feed_id;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getDevice_name() {
        return device_name;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getProduct_uuid() {
        return product_uuid;
    }

    public void setProduct_uuid(String product_uuid) {
        this.product_uuid = product_uuid;
    }

    public String getCid() {
        return cid;
    }

    public String getP_img_url() {
        return p_img_url;
    }

    public void setP_img_url(String p_img_url) {
        this.p_img_url = p_img_url;
    }

    public String getC_img_url() {
        return c_img_url;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setDevice_page_type(String device_page_type) {
        this.device_page_type = device_page_type;
    }

    public String getShare_from() {
        return share_from;
    }

    public String getSfeed_id() {
        return sfeed_id;
    }

    public void setSfeed_id(String sfeed_id) {
        this.sfeed_id = sfeed_id;
    }

    public String getCard_set_status() {
        return card_set_status;
    }

    public void setCard_set_status(String card_set_status) {
        this.card_set_status = card_set_status;
    }

    public String getBle_protocol() {
        return ble_protocol;
    }

    public void setBle_protocol(String ble_protocol) {
        this.ble_protocol = ble_protocol;
    }

    public String getDeviceId_ble() {
        return deviceId_ble;
    }

    public void setDeviceId_ble(String deviceId_ble) {
        this.deviceId_ble = deviceId_ble;
    }

    public String[] getStream_type_list() {
        return stream_type_list;
    }

    public void setStream_type_list(String[] stream_type_list) {
        this.stream_type_list = stream_type_list;
    }

    public Stream getStream() {
        return stream;
    }

    public String getMsg_id() {
        return msg_id;
    }

    public void setMsg_id(String msg_id) {
        this.msg_id = msg_id;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setMsg_type(String msg_type) {
        this.msg_type = msg_type;
    }

    public String getMsg_priority() {
        return msg_priority;
    }

    public void setMsg_priority(String msg_priority) {
        this.msg_priority = msg_priority;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setLanStatus(int lanStatus) {
        this.lanStatus = lanStatus;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
