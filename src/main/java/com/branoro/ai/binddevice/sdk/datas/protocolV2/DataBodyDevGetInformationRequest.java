/*
 * Request body whose commandType of -96 matches the key registered for
 * DataBodyDevGetInformationResponse.
 */
package com.branoro.ai.binddevice.sdk.datas.protocolV2;

/**
 * 获取家电信息
 */
public class DataBodyDevGetInformationRequest extends DataBodyDevAppliances {

    public DataBodyDevGetInformationRequest() {
        this.commandType = -96;
    }
}
