package com.jd.smart.model;

import java.io.Serializable;

/**
 * 设备属性页的一行：属性名和值。
 */
public class NameValue implements Serializable {
    public String name;
    public String value;

    public NameValue() {
    }

    public NameValue(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
