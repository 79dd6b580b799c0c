package com.jd.smart.model;

import java.io.Serializable;

/**
 * 设备固件的查询结果：firm_name为（新）固件版本，update_info为更新说明。
 * status：-1 没有固件信息，0 已是最新，1 有新固件，2 正在升级。
 */
public class FirmwareModel implements Serializable {
    private String firm_name;
    private String status;
    private String update_info;

    public String getFirm_name() {
        return firm_name;
    }

    public String getStatus() {
        return status;
    }

    public String getUpdate_info() {
        return update_info;
    }

    @Override
    public String toString() {
        return "FirmwareModel{firm_name=" + firm_name + ", status=" + status + "}";
    }
}
