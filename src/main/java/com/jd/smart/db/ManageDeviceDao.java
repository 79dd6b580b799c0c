package com.jd.smart.db;

import com.jd.smart.model.ManageDevice;

import java.sql.SQLException;

public class ManageDeviceDao extends com.j256.ormlite.dao.BaseDaoImpl<ManageDevice, String> {
    // Base DAO built without a connection source or data class
    protected ManageDeviceDao() throws SQLException {
        super((com.j256.ormlite.support.ConnectionSource) null, (Class) null);
    }
}
