/*
 * Gson TypeToken subclass giving the runtime type List<DeviceConnect>, created by SceneInfoHandler
 * to deserialize a generic device list.
 */
package com.jd.smart.activity.scene;

import com.google.gson.reflect.TypeToken;
import com.jd.smart.model.device_connection.DeviceConnect;

import java.util.List;

class SceneDeviceConnectTypeToken extends TypeToken<List<DeviceConnect>> {
    final SceneInfoHandler owner;

    SceneDeviceConnectTypeToken(SceneInfoHandler owner) {
        this.owner = owner;
    }
}
