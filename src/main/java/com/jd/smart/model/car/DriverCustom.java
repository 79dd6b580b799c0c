package com.jd.smart.model.car;

import java.io.Serializable;

/**
 * 驾驶行为分析（driver_analyze.resp_data 的一项）：status 为得分或评价，ranking 为排名，
 * change 为较上次的变化（以 "+" 或 "-" 开头），exceed 为超过的用户比例。
 */
public class DriverCustom implements Serializable {
    private String status;
    private String ranking;
    private String change;
    private String exceed;

    public String getStatus() {
        return status;
    }

    public String getRanking() {
        return ranking;
    }

    public String getChange() {
        return change;
    }

    public String getExceed() {
        return exceed;
    }
}
