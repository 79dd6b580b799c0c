package com.jd.smart.model.health;

import java.io.Serializable;

/**
 * A health device of the signed-in user as the device lists return it.
 */
public class HealthDeviceModel implements Serializable {
    public String deviceId;
    public String deviceId_ble;
    public String devicename;
    public String feed_id;
    public String img_url;
    public String status;
}
