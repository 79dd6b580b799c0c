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
    private List<Stream> streams;

    public int getCard_id() {
        return card_id;
    }

    public int getCard_type() {
        return card_type;
    }

    public String getCard_name() {
        return card_name;
    }

    public String getFeed_id() {
        return feed_id;
    }

    public String getDevice_id() {
        return device_id;
    }

    public String getProduct_id() {
        return product_id;
    }

    public String getProduct_uuid() {
        return product_uuid;
    }

    public String getCid() {
        return cid;
    }

    public String getP_img_url() {
        return p_img_url;
    }

    public String getScene_id() {
        return scene_id;
    }

    public String getBle_protocol() {
        return ble_protocol;
    }

    public String getDeviceId_ble() {
        return deviceId_ble;
    }

    public String[] getStream_type_list() {
        return stream_type_list;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<Stream> getStreams() {
        return streams;
    }

    public void setStreams(List<Stream> streams) {
        this.streams = streams;
    }
}
