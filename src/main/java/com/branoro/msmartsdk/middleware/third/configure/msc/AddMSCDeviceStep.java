/*
 * Lists the configuration steps in the order AddMSCDeviceManager runs them, each with a display
 * label.
 */
package com.branoro.msmartsdk.middleware.third.configure.msc;

public enum AddMSCDeviceStep {
    ENABLE_WIFI("打开WIFI"),
    CONNECT_ROUTER_AP("连接路由器热点"),
    MSC_MULTI_BROADCAST("组播数据包"),
    GET_UDP_RESPONSE("得到UDP的响应"),
    WRITE_DEVICE_ID("写入设备ID"),
    GET_AO_INFORMATION("获取A0信息"),
    ACTIVE_DEVICE("激活家电");

    private String label;

    private AddMSCDeviceStep(String label) {
        this.label = label;
    }

    /**
     * Returns the label, so log lines that concatenate a step show the label rather than the
     * constant name.
     */
    @Override
    public final String toString() {
        return this.label;
    }
}
