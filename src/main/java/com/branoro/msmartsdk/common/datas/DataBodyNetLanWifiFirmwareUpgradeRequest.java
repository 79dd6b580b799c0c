/*
 * Encodes a LAN Wi-Fi firmware upgrade request as a reserved byte, optionally followed by a
 * four-byte IP.
 */
package com.branoro.msmartsdk.common.datas;

public class DataBodyNetLanWifiFirmwareUpgradeRequest extends DataBodyNetAppliances {
    private byte mReserved;
    private int mIP = 0x00;

    public DataBodyNetLanWifiFirmwareUpgradeRequest() {
    }

    public int getIP() {
        return mIP;
    }

    public byte getReserved() {
        return mReserved;
    }

    public void setIP(int ip) {
        this.mIP = ip;
    }

    public void setReserved(byte reserved) {
        this.mReserved = reserved;
    }

    @Override
    public byte[] toBytes() {
        byte result[];
        // An IP of 0 sends only the reserved byte. Any other IP is written high byte first:
        // 0xC0A80101 becomes {reserved, 0xC0, 0xA8, 0x01, 0x01}.
        if (mIP == 0x00) {
            result = new byte[]{mReserved};
        } else {
            result = new byte[5];
            result[0] = mReserved;
            result[4] = (byte) (mIP & 0xFF);
            result[3] = (byte) ((mIP >> 8) & 0xFF);
            result[2] = (byte) ((mIP >> 16) & 0xFF);
            result[1] = (byte) ((mIP >> 24) & 0xFF);
        }
        return result;
    }
}
