package com.jd.smart.model.car;

import java.io.Serializable;

/**
 * 车况检测报告（diagnostic_report.resp_data）中的一个车辆系统：id 也是 diagnostic_details 中该系统明细的键，
 * name 为系统名称，value 为检测结论。
 */
public class CarSystemMsg implements Serializable {
    private String id;
    private String name;
    private String value;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
