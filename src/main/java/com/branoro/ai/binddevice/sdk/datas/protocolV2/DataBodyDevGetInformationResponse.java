/*
 * Device-information response. parse keeps the whole payload in body. If the payload has at least
 * 4 bytes, it reads version from byte 1 and productCode from bytes 2–3; for example, 0x34 then
 * 0x12 gives 0x1234.
 */
package com.branoro.ai.binddevice.sdk.datas.protocolV2;

public class DataBodyDevGetInformationResponse extends DataBodyDevAppliances {
    public byte version;
    public short productCode;
    public byte[] body;

    @Override
    public final DataBodyDevAppliances parse(byte[] bytes) {
        this.body = bytes;
        // A payload shorter than 4 bytes leaves version and productCode unchanged, but body is
        // still set.
        if (null != bytes && bytes.length > 3) {
            this.version = (byte) (bytes[1] & 0xff);
            // 小端序: bytes[2] 为低字节, bytes[3] 为高字节
            this.productCode = (short) (bytes[2] & 0xff | (bytes[3] & 0xff) << 8);
        }
        return this;
    }
}
