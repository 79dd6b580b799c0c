package com.jd.smart.model.car;

import java.io.Serializable;

/**
 * 一个车辆系统的一条诊断记录（diagnostic_details.&lt;系统id&gt;.resp_data 的一项）。
 */
public class Diagnostic implements Serializable {
    private String type_name;
    private String record_timestamp;
    private String fault_code;
    private String fault_level;
    private String suggestion;

    public String getType_name() {
        return type_name;
    }

    public String getRecord_timestamp() {
        return record_timestamp;
    }

    public String getFault_code() {
        return fault_code;
    }

    public String getFault_level() {
        return fault_level;
    }

    public String getSuggestion() {
        return suggestion;
    }
}
