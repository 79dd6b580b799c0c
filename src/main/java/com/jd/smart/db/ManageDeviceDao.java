package com.jd.smart.db;

import com.jd.smart.model.ManageDevice;

public class ManageDeviceDao extends com.j256.ormlite.dao.a<ManageDevice, String> {
    // Base DAO built without a connection source or data class
    protected ManageDeviceDao() {
        super((com.j256.ormlite.c.c) null, (Class) null);
    }
}
