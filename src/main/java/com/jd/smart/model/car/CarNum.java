package com.jd.smart.model.car;

import java.io.Serializable;
import java.util.List;

/**
 * 车况检测中一个车辆系统的故障明细：resp_status 为该系统的 id（CarSystemMsg.id），list 为其诊断项。
 */
public class CarNum implements Serializable {
    private String resp_status;
    private List<Diagnostic> list;

    public String getResp_status() {
        return resp_status;
    }

    public void setResp_status(String resp_status) {
        this.resp_status = resp_status;
    }

    public List<Diagnostic> getList() {
        return list;
    }

    public void setList(List<Diagnostic> list) {
        this.list = list;
    }
}
