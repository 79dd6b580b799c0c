package com.branoro.msmartsdk.middleware.third.configure;

/**
 * The stages of putting a device on the home network through its access point (no binding), in
 * the order they run.
 */
public enum ConfigureDeviceStep {
    GET_BASE_INFORMATION("获取家电基本信息"),
    WRITE_DEVICE_ID("写入设备ID"),
    GET_AO_INFORMATION("获取A0信息"),
    WRITE_WIFI_CONFIGURE("写入Wi-Fi配置"),
    SWIFT_AP_TO_STA("切换到路由模式");

    private final String label;

    ConfigureDeviceStep(String label) {
        this.label = label;
    }

    @Override
    public final String toString() {
        return this.label;
    }
}
