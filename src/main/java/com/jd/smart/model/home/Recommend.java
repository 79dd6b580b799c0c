package com.jd.smart.model.home;

import java.io.Serializable;
import java.util.List;

/**
 * The recommendation block of the card home from recommend: a title and its products.
 */
public class Recommend implements Serializable {

    private String title;
    private List<SkuModel> skus;

    public String getTitle() {
        return title;
    }

    public List<SkuModel> getSkus() {
        return skus;
    }
}
