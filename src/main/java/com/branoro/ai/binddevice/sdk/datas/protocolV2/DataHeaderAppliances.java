/*
 * Adds a message ID and message type to the device identity, forming the header that
 * DataMessageAppliances then extends with a body.
 */
package com.branoro.ai.binddevice.sdk.datas.protocolV2;

public class DataHeaderAppliances extends DataAppliances {
    public int messageId;
    public short messageType;

    public DataHeaderAppliances() {}

    public DataHeaderAppliances(byte deviceType, String deviceId,
            byte deviceProtocol, short deviceSubType,
            short messageType) {
        super(deviceType, deviceId, deviceProtocol, deviceSubType);
        this.messageType = messageType;
        // The full constructor always sets messageId to 0. The field is public, so any other ID
        // has to be assigned after construction.
        this.messageId = 0;
    }

    @Override
    public String toString() {
        return new StringBuffer("DataHeaderAppliances<")
                .append("mMessageType:")
                .append(this.messageType)
                .append("mMessageId:")
                .append(this.messageId)
                .append(super.toString())
                .append(">").toString();
    }
}
