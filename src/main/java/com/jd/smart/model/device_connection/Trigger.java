package com.jd.smart.model.device_connection;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The trigger side of a linkage rule: a device (feed, product) and, in "common" mode, an option id, or in "advance" mode a stream compared (comparison_opt) with a value.
 */
public class Trigger implements Serializable {
    private Integer id;
    private String type;
    private String feed_id;
    private String product_id;
    private String device_name;
    private String p_img_url;
    private String dev_status;
    private String mode;
    private String stream_id;
    private String stream_name;
    private String value;
    private String value_type;
    private String keyValue;
    private String echo_value;
    private String comparison_opt;
    private String symbol;
    private String description;
    private String choose_value_description;
    private List<JsonObject> value_des;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFeed_id() {
        return feed_id;
    }

    public void setFeed_id(String feed_id) {
        this.feed_id = feed_id;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getDevice_name() {
        return device_name;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public String getP_img_url() {
        return p_img_url;
    }

    public void setP_img_url(String p_img_url) {
        this.p_img_url = p_img_url;
    }

    public String getDev_status() {
        return dev_status;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getStream_id() {
        return stream_id;
    }

    public void setStream_id(String stream_id) {
        this.stream_id = stream_id;
    }

    public String getStream_name() {
        return stream_name;
    }

    public void setStream_name(String stream_name) {
        this.stream_name = stream_name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue_type() {
        return value_type;
    }

    public void setValue_type(String value_type) {
        this.value_type = value_type;
    }

    public String getKeyValue() {
        return keyValue;
    }

    public void setKeyValue(String keyValue) {
        this.keyValue = keyValue;
    }

    public String getEcho_value() {
        return echo_value;
    }

    public void setEcho_value(String echo_value) {
        this.echo_value = echo_value;
    }

    public String getComparison_opt() {
        return comparison_opt;
    }

    public void setComparison_opt(String comparison_opt) {
        this.comparison_opt = comparison_opt;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getChoose_value_description() {
        return choose_value_description;
    }

    public void setChoose_value_description(String choose_value_description) {
        this.choose_value_description = choose_value_description;
    }

    public List<JsonObject> getValue_des() {
        return value_des;
    }

    public void setValue_des(List<JsonObject> value_des) {
        this.value_des = value_des;
    }

    /** Gson's JsonObject is not Serializable: value_des is kept as its JSON text. */
    private void writeObject(ObjectOutputStream out) throws IOException {
        List<JsonObject> des = value_des;
        value_des = null;
        out.defaultWriteObject();
        value_des = des;
        out.writeObject(des == null ? null : new Gson().toJson(des));
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        String des = (String) in.readObject();
        value_des = des == null ? null : new ArrayList<JsonObject>(Arrays.asList(new Gson().fromJson(des, JsonObject[].class)));
    }
}
