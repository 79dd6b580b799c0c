package com.jd.smart.utils.bind;

/** The 4-byte little-endian form of an int, as the configuration library reads its parameters. */
final class PacketBytes {
    private PacketBytes() {
    }

    static byte[] toBytes(int value) {
        return new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }
}
