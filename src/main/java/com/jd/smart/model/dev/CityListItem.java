package com.jd.smart.model.dev;

import java.io.Serializable;

/**
 * 城市列表的一项：城市代码、名称、拼音首字母（也用作分组字母）和全拼。
 */
public class CityListItem implements Serializable {
    private String cityCode;
    private String cityName;
    private String firstPY;
    private String sortLetters;
    private String allPY;

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getFirstPY() {
        return firstPY;
    }

    public void setFirstPY(String firstPY) {
        this.firstPY = firstPY;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public String getAllPY() {
        return allPY;
    }

    public void setAllPY(String allPY) {
        this.allPY = allPY;
    }

}
