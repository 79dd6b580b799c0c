package com.jd.smart.model.home;

import java.io.Serializable;
import java.util.List;

/**
 * One card of the card home: a device card (feed id, product, streams, online status) or a
 * scene card (card type 101, scene id), as listCards sends it.
 */
public class CardCell implements Serializable {

    private int card_id;
    private int card_type;
    private String card_name;
    private String feed_id;
    private String device_id;
    private String product_id;
    private String product_uuid;
    private String cid;
    private String p_img_url;
    private String scene_id;
    private String ble_protocol;
    private String deviceId_ble;
    private String[] stream_type_list;
    private String status;
    private String last_update;
    private List<Stream> streams;

    public int getCard_id() {
        return card_id;
    }

    public void setCard_id(int card_id) {
        this.card_id = card_id;
    }

    public int getCard_type() {
        return card_type;
    }

    public void setCard_type(int card_type) {
        this.card_type = card_type;
    }

    public String getCard_name() {
        return card_name;
    }

    public void setCard_name(String card_name) {
        this.card_name = card_name;
    }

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

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getP_img_url() {
        return p_img_url;
    }

    public void setP_img_url(String p_img_url) {
        this.p_img_url = p_img_url;
    }

    public String getScene_id() {
        return scene_id;
    }

    public void setScene_id(String scene_id) {
        this.scene_id = scene_id;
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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getLast_update() {
        return last_update;
    }

    public void setLast_update(String last_update) {
        this.last_update = last_update;
    }

    public List<Stream> getStreams() {
        return streams;
    }

    public void setStreams(List<Stream> streams) {
        this.streams = streams;
    }
}
