package com.jd.smart.utils.deviceSocket;

/**
 * 批量订阅或取消订阅服务当前的feedIdList。
 */
class BatchSubscribeTask implements Runnable {
    final DeviceService service;
    final String code;

    BatchSubscribeTask(DeviceService service, String code) {
        this.service = service;
        this.code = code;
    }

    @Override
    public void run() {
        service.sendMessage(service.buildBatchMessage(service.feedIdList, code));
    }
}
