/*
 * Fixed set of pairing progress steps, each constant holding one display label.
 */
package com.branoro.ai.binddevice.sdk.managers;

/**
 * 配网步骤,应用层可以根据此枚举值，显示出配网的进展步骤。
 */
public enum ConfigureStep {
    /* 打开Wifi */
    ENABLE_WIFI("打开Wifi"),
    /* 连接设备热点 */
    CONNECT_MIDEA_AP("连接Acme热点"),
    /* 获取家电基本信息 */
    GET_BASE_INFORMATION("获取家电基本信息"),
    /* 写入设备ID */
    WRITE_DEVICE_ID("写入设备ID"),
    /* 获取A0信息 */
    GET_AO_INFORMATION("获取A0信息"),
    /* 写Wifi配置 */
    WRITE_WIFI_CONFIGURE("写Wifi配置"),
    /* AP切换到STA */
    SWIFT_AP_TO_STA("AP切换到STA"),
    /* 连接路由器热点 */
    CONNECT_ROUTER_AP("连接路由器热点"),
    /* 在路由器内寻找家电 */
    FIND_DEVICE_IN_ROUTER("在路由器内寻找家电");

    /**
     * Set only by the constructor from the constant's declaration and returned unchanged by the
     * final getLabel, so a label never changes at run time.
     */
    private String label;

    ConfigureStep(String label) {
        this.label = label;
    }

    public final String getLabel() {
        return label;
    }
}
