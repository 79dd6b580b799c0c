/*
 * Decodes the reply to a Wi-Fi configuration request into a result byte and a failure reason byte.
 * toBytes returns null.
 */
package com.branoro.msmartsdk.common.datas;

public class DataBodyNetConfigWifiResponse extends DataBodyNetAppliances {

    private static final long serialVersionUID = -3030753203877648336L;
    public byte result;
    public byte failReason;

    @Override
    public byte[] toBytes() {
        return null;
    }

    @Override
    public DataBodyNetConfigWifiResponse toObject(byte[] content) {
        // Needs at least two bytes. A null or shorter array leaves both fields at 0 and still
        // returns this.
        if (content != null && content.length > 1) {
            int i = 0;
            this.result = content[i++];
            this.failReason = content[i++];
        }
        return this;
    }
}
