package com.jd.smart.model.car;

import java.io.Serializable;

/**
 * 驾驶数据统计（driver_data.resp_data 的一项）：name 为统计项，value 为数值，unit 为单位。
 */
public class DriverDataStatistics implements Serializable {
    private String name;
    private String value;
    private String unit;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getUnit() {
        return unit;
    }
}
