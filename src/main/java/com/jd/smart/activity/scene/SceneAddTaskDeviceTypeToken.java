/*
 * Gson TypeToken subclass whose getType yields List<DeviceConnect>, letting SceneAddTaskHandler
 * deserialize the device list despite type erasure.
 */
package com.jd.smart.activity.scene;

import com.google.gson.reflect.TypeToken;
import com.jd.smart.model.device_connection.DeviceConnect;

import java.util.List;

class SceneAddTaskDeviceTypeToken extends TypeToken<List<DeviceConnect>> {
    final SceneAddTaskHandler owner;

    SceneAddTaskDeviceTypeToken(SceneAddTaskHandler owner) {
        this.owner = owner;
    }
}
