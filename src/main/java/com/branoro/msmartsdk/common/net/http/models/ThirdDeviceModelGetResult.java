package com.branoro.msmartsdk.common.net.http.models;

import java.io.Serializable;

/** The model of a device as the vendor cloud knows it from its QR code. */
public class ThirdDeviceModelGetResult implements Serializable {
    private String deviceType;
    private String modelNumber;
    private String thirdModel;
    private String deviceName;

    public String getDeviceType() {
        return deviceType;
    }

    public String getModelNumber() {
        return modelNumber;
    }

    public String getThirdModel() {
        return thirdModel;
    }

    public String getDeviceName() {
        return deviceName;
    }
}
