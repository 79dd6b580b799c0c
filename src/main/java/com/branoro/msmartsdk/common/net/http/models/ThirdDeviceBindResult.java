/*
 * Read-only Serializable holder for a third-party device bind result. It keeps the device type,
 * enterprise code, model number, third-party model and virtual id as strings, exposed only through
 * getters.
 */
package com.branoro.msmartsdk.common.net.http.models;

import java.io.Serializable;

public class ThirdDeviceBindResult implements Serializable{

    /**
     * The type is kept as a String, the same text form the bind request sends after
     * Util.convertDeviceTypeToString.
     */
    private String deviceType;   //设备类型
    private String enterprise;    //企业编码
    private String modelNumber;  //产品型号
    private String thirdModel;            //第三方型号
    private String virtualId;            //虚拟ID


    public String getDeviceType() {
        return deviceType;
    }

    public String getEnterprise() {
        return enterprise;
    }

    public String getModelNumber() {
        return modelNumber;
    }

    public String getThirdModel() {
        return thirdModel;
    }

    public String getVirtualId() {
        return virtualId;
    }
}
