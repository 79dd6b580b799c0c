package com.jd.smart.model.gateaway;

import java.io.Serializable;

/** One device's outcome in a batch activation or bind: its new feed, or the error (error_msg holds the pin of a user who already bound it). */
public class BatchActiveModel implements Serializable {
    private String feed_id;
    private String product_name;
    private String error_code;
    private String error_msg;

    public String getFeed_id() {
        return feed_id;
    }

    public void setFeed_id(String feed_id) {
        this.feed_id = feed_id;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public String getError_code() {
        return error_code;
    }

    public void setError_code(String error_code) {
        this.error_code = error_code;
    }

    public String getError_msg() {
        return error_msg;
    }

    public void setError_msg(String error_msg) {
        this.error_msg = error_msg;
    }
}
