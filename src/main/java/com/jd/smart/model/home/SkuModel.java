package com.jd.smart.model.home;

import java.io.Serializable;

/**
 * A recommended product on the card home (name, price, description, picture, shop url).
 */
public class SkuModel implements Serializable {

    private String sku_name;
    private String sku_price;
    private String sku_desc;
    private String img_url;
    private String url;

    public String getSku_name() {
        return sku_name;
    }

    public String getSku_price() {
        return sku_price;
    }

    public String getSku_desc() {
        return sku_desc;
    }

    public String getImg_url() {
        return img_url;
    }

    public String getUrl() {
        return url;
    }
}
