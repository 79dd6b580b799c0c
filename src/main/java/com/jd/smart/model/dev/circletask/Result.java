package com.jd.smart.model.dev.circletask;

import java.io.Serializable;
import java.util.List;

import com.jd.smart.model.dev.Stream;

/**
 * 设备详情接口（feed详情）的结果：设备、产品、分享信息、数据流，网关设备还有主设备列表。
 */
public class Result implements Serializable {
    private ResultDevice device;
    private ResultProduct product;
    private SharedInfo shared_info;
    private H5Info h5;
    private int newdesc;
    private List<Stream> streams;
    private List<Result> main_device;

    public ResultDevice getDevice() {
        return device;
    }

    public ResultProduct getProduct() {
        return product;
    }

    public SharedInfo getShared_info() {
        return shared_info;
    }

    public H5Info getH5() {
        return h5;
    }

    public int getNewdesc() {
        return newdesc;
    }

    public List<Stream> getStreams() {
        return streams;
    }

    public void setStreams(List<Stream> streams) {
        this.streams = streams;
    }

    public List<Result> getMain_device() {
        return main_device;
    }

}
