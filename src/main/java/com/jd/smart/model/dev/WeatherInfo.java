package com.jd.smart.model.dev;

import java.io.Serializable;

/**
 * 所选城市的天气：城市名、天气、最低和最高温度、更新时间。
 */
public class WeatherInfo implements Serializable {
    private String city_name;
    private String text;
    private String low;
    private String high;
    private String last_update;

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setLow(String low) {
        this.low = low;
    }

    public void setHigh(String high) {
        this.high = high;
    }

    public void setLast_update(String last_update) {
        this.last_update = last_update;
    }

}
