package com.jd.smart.model.dev.circletask;

import java.io.Serializable;
import java.util.List;

import com.jd.smart.model.dev.Stream;

/**
 * 设备的h5控制页信息，没有时用原生面板。
 */
public class H5Info implements Serializable {
    private String url;
    private String version;

    public String getUrl() {
        return url;
    }

}
