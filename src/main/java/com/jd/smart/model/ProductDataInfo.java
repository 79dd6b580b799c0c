package com.jd.smart.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 首页推荐位的一项：名称、图片和点开的地址。
 */
public class ProductDataInfo implements Serializable {
    private String name;
    private String img;
    private String url;

    public static ProductDataInfo parserJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        ProductDataInfo info = new ProductDataInfo();
        info.name = json.optString("name");
        info.img = json.optString("img");
        info.url = json.optString("url");
        return info;
    }

    public String getName() {
        return name;
    }

    public String getImg() {
        return img;
    }

    public String getUrl() {
        return url;
    }
}
