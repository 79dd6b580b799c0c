package com.jd.smart.model.car;

import java.io.Serializable;

/**
 * 车况得分（diagnostic_score.resp_data 的一项）：score 为分数，desc 为说明。
 */
public class CheckResult implements Serializable {
    private String score;
    private String desc;

    public String getScore() {
        return score;
    }

    public String getDesc() {
        return desc;
    }
}
