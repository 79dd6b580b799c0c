package com.jd.smart.utils.deviceSocket;

/**
 * 发送单个设备的订阅类消息（sub_snapshot、unsub_snapshot、ota_update、sub_ota_process），设备为服务当前的feedId。
 */
class SubscribeTask implements Runnable {
    final DeviceService service;
    final String code;

    SubscribeTask(DeviceService service, String code) {
        this.service = service;
        this.code = code;
    }

    @Override
    public void run() {
        service.sendMessage(service.buildFeedMessage(service.feedId, code));
    }
}
