package com.jd.smart.model.dev;

import java.io.Serializable;

/** A device the user added before (bind history): product, device id and name, how it was added. */
public class BindHistory implements Serializable {
    public String pro_uuid;
    public String device_id;
    public String device_name;
    public String img_url;
    public String add_time;
    /** 3: a Bluetooth product. */
    public int config_type;
    /** 3: a gateway's sub-device. */
    public int device_type;
}
