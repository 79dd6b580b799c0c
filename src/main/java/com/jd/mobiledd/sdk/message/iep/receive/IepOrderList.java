package com.jd.mobiledd.sdk.message.iep.receive;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A page of the user's orders from the order interface; code 1 means success.
 */
public class IepOrderList implements Serializable {

    private static final long serialVersionUID = 1L;

    public int code;
    public ArrayList<Body> result;

    /** One order; mOrderTime and mImg are filled in for display when the user picks it. */
    public static class Body implements Serializable {
        private static final long serialVersionUID = 1L;
        public String orderId;
        public String orderPrice;
        /** Milliseconds since 1970. */
        public long time;
        public String mOrderTime;
        public String mImg;
        public ArrayList<Products> products;
    }

    public static class Products implements Serializable {
        private static final long serialVersionUID = 1L;
        public String name;
        public String imageUrl;
        public String url;
    }
}
