package com.branoro.msmartsdk.middleware.third.configure;

/**
 * The stages of binding a device through its own access point, in the order they run; the
 * ordinal + 1 is the step number reported to the app.
 */
public enum BindDeviceStep {
    ENABLE_WIFI("打开WIFI"),
    FIND_ROUTER_AP("查找路由器热点"),
    CONNECT_MIDEA_AP("连接家电热点"),
    GET_BASE_INFORMATION("获取家电基本信息"),
    WRITE_DEVICE_ID("写入设备ID"),
    GET_AO_INFORMATION("获取A0信息"),
    WRITE_WIFI_CONFIGURE("写入Wi-Fi配置"),
    SWIFT_AP_TO_STA("切换到路由模式"),
    CONNECT_ROUTER_AP("连接路由器热点"),
    FIND_DEVICE_IN_ROUTER("在路由器中查找家电"),
    ACTIVE_DEVICE("激活家电");

    private final String label;

    BindDeviceStep(String label) {
        this.label = label;
    }

    @Override
    public final String toString() {
        return this.label;
    }
}
