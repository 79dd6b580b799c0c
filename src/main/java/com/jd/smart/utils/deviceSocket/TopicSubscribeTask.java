package com.jd.smart.utils.deviceSocket;

/**
 * 用户级订阅（gsubscribe / gunsubscribe）服务当前的topics。
 */
class TopicSubscribeTask implements Runnable {
    final DeviceService service;
    final String code;

    TopicSubscribeTask(DeviceService service, String code) {
        this.service = service;
        this.code = code;
    }

    @Override
    public void run() {
        service.sendMessage(service.buildTopicMessage(service.topics, code, service.cmd));
    }
}
