/*
 * A complete protocol message: the header fields inherited from DataHeaderAppliances plus a body.
 * Neither constructor sets body, so callers must assign it themselves.
 */
package com.branoro.ai.binddevice.sdk.datas.protocolV2;

public class DataMessageAppliances extends DataHeaderAppliances {
    public DataBodyAppliances body;

    public DataMessageAppliances() {
    }

    public DataMessageAppliances(byte deviceType, String deviceId,
                                 byte deviceProtocol, short deviceSubType,
                                 short messageType) {
        super(deviceType, deviceId, deviceProtocol, deviceSubType, messageType);
    }

    @Override
    public String toString() {
        // Prints the body first, then nests the header and device fields inside.
        return new StringBuffer("DataMessageAppliances<").append("mDataBody:")
                .append(this.body).append(super.toString()).append(">").toString();
    }
}
