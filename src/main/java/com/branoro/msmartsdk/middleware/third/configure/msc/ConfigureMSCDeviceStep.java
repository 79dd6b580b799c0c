package com.branoro.msmartsdk.middleware.third.configure.msc;

/** The stages of configuring an MSC device by multicast, in the order they run. */
public enum ConfigureMSCDeviceStep {
    MSC_MULTI_BROADCAST("组播数据包"),
    GET_UDP_RESPONSE("得到UDP的响应"),
    WRITE_DEVICE_ID("写入设备ID"),
    GET_AO_INFORMATION("获取A0信息");

    private final String label;

    ConfigureMSCDeviceStep(String label) {
        this.label = label;
    }

    @Override
    public final String toString() {
        return this.label;
    }
}
