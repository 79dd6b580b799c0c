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

    public String getProduct_name() {
        return product_name;
    }

    public String getError_code() {
        return error_code;
    }

    public String getError_msg() {
        return error_msg;
    }
}
