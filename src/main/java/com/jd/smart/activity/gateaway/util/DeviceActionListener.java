/*
 * Single-method callback that receives one GetDeviceModel per call.
 */
package com.jd.smart.activity.gateaway.util;

import com.jd.smart.model.gateaway.GetDeviceModel;

/**
 * 单个设备数据的回调接口
 */
public interface DeviceActionListener {
    void onDeviceAdded(final GetDeviceModel model);
}
