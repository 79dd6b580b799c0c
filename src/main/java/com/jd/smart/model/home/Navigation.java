package com.jd.smart.model.home;

import java.io.Serializable;
import java.util.List;

/**
 * The drawer's data from getNavigation: the user's picture, device and scene counts and the
 * promotions.
 */
public class Navigation implements Serializable {

    private String user_image_url;
    private int device_cnt;
    private int scene_cnt;
    private List<Promotion> promotions;

    public String getUser_image_url() {
        return user_image_url;
    }

    public int getDevice_cnt() {
        return device_cnt;
    }

    public int getScene_cnt() {
        return scene_cnt;
    }

    public List<Promotion> getPromotions() {
        return promotions;
    }
}
