package com.branoro.msmartsdk.common.datas;

/** Command types of device bodies (the 0xAA frames inside a transparent message). */
public interface IDataBodyDevAppliances {
    byte COMMAND_GET_INFORMATION = (byte) 0xA0;
}
