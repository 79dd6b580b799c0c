package com.jd.smart.model.dev;

import java.io.Serializable;

/**
 * 热门城市：名称和地区代码。
 */
public class HotCityItem implements Serializable {
    private String hotCityName;
    private String hot_area_id;

    public String getHotCityName() {
        return hotCityName;
    }

    public void setHotCityName(String hotCityName) {
        this.hotCityName = hotCityName;
    }

    public String getHot_area_id() {
        return hot_area_id;
    }

    public void setHot_area_id(String hot_area_id) {
        this.hot_area_id = hot_area_id;
    }

}
