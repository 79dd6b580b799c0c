package com.jd.mobiledd.sdk.audio;

/**
 * Stand-in for the chat SDK's Speex codec (a JNI library, libspeex, that no registry serves).
 * It keeps the codec's calls and file layout: a header of SpeexHeader.getSize() bytes (rate,
 * frame size, duration in seconds) followed by frames of 160 samples, 20 ms at 8 kHz. A frame is
 * stored as the high byte of each 16-bit sample (8-bit PCM) rather than compressed.
 */
public class Speex {

    private static final int FRAME_SIZE = 160;
    private static final int SAMPLE_RATE = 8000;

    public void init() {
    }

    public void close() {
    }

    public int getEncodeFrameSize() {
        return FRAME_SIZE;
    }

    /** Writes one frame of samples into out; returns the bytes written. */
    public int encode(short[] pcm, int size, byte[] out) {
        int n = Math.min(Math.min(size, pcm.length), out.length);
        for (int i = 0; i < n; i++) {
            out[i] = (byte) (pcm[i] >> 8);
        }
        return n;
    }

    /** Reads one frame from in into samples; returns the samples written. */
    public int decode(byte[] in, int size, short[] pcm) {
        int n = Math.min(Math.min(size, in.length), pcm.length);
        for (int i = 0; i < n; i++) {
            pcm[i] = (short) (in[i] << 8);
        }
        return n;
    }

    /** Fills the header of a recording of totalBytes encoded bytes at the rate. */
    public void creatSpeexHeader(int rate, int channels, int totalBytes, byte[] out) {
        SpeexHeader header = new SpeexHeader();
        header.rate = rate;
        header.reserved1 = FRAME_SIZE;
        header.reserved2 = totalBytes / SAMPLE_RATE;
        header.write(out);
    }

    public static class SpeexHeader {
        private static final int SIZE = 80;
        public int rate;
        /** Frame size in bytes. */
        public int reserved1;
        /** Duration in seconds. */
        public int reserved2;

        public static int getSize() {
            return SIZE;
        }

        public static SpeexHeader copySpeexHeader(byte[] data) {
            SpeexHeader header = new SpeexHeader();
            header.rate = readInt(data, 36);
            header.reserved1 = readInt(data, 72);
            header.reserved2 = readInt(data, 76);
            return header;
        }

        void write(byte[] out) {
            byte[] magic = "Speex   ".getBytes();
            System.arraycopy(magic, 0, out, 0, magic.length);
            writeInt(out, 36, rate);
            writeInt(out, 72, reserved1);
            writeInt(out, 76, reserved2);
        }

        private static int readInt(byte[] b, int off) {
            return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8 | (b[off + 2] & 0xff) << 16 | (b[off + 3] & 0xff) << 24;
        }

        private static void writeInt(byte[] b, int off, int v) {
            b[off] = (byte) v;
            b[off + 1] = (byte) (v >> 8);
            b[off + 2] = (byte) (v >> 16);
            b[off + 3] = (byte) (v >> 24);
        }
    }
}
