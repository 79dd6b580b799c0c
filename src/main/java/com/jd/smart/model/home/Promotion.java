package com.jd.smart.model.home;

import java.io.Serializable;

/**
 * A promotion entry of the drawer (description, keyword and shop url).
 */
public class Promotion implements Serializable {

    private String desc;
    private String keyword;
    private String url;

    public String getDesc() {
        return desc;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getUrl() {
        return url;
    }
}
