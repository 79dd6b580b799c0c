package com.jd.smart.model.dev;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * listAllUserDevices 结果中的一组设备（按分组返回，list为组内设备，count为组内设备数）。
 */
public class DeviceModel implements Serializable {
    private int count;
    private String pro_type;
    private ArrayList<DevDetailModel> list;

    public int getCount() {
        return count;
    }

    public String getPro_type() {
        return pro_type;
    }

    public List<DevDetailModel> getList() {
        return list;
    }
}
