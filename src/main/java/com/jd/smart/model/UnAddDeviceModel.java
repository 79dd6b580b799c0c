package com.jd.smart.model;

import java.io.Serializable;

/**
 * 最近一次发现但没有添加的设备（首页弹窗提示添加）。
 */
public class UnAddDeviceModel implements Serializable {
    private String name;
    private String type;
    private String url;

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }
}
