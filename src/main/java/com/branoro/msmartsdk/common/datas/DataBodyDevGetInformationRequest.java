package com.branoro.msmartsdk.common.datas;

/** Asks the appliance for its information (the A0 answer: type, sub type, model). */
public class DataBodyDevGetInformationRequest extends DataBodyDevAppliances {
    public DataBodyDevGetInformationRequest() {
        this.mCommandType = COMMAND_GET_INFORMATION;
    }
}
