package com.jd.smart.model.dev.circletask;

import java.io.Serializable;
import java.util.List;

import com.jd.smart.model.dev.Stream;

/**
 * 设备的分享情况：isShared为"1"表示是自己的设备（可分享给别人），否则是别人分享来的设备。
 */
public class SharedInfo implements Serializable {
    private String isShared;
    private String shared_count;

    public String getIsShared() {
        return isShared;
    }

    public String getShared_count() {
        return shared_count;
    }

    public void setShared_count(String shared_count) {
        this.shared_count = shared_count;
    }

}
