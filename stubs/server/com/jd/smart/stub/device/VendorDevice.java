package com.jd.smart.stub.device;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for a vendor appliance (the msmartsdk devices) on the LAN: it answers the LAN discovery
 * request on UDP port 6445 (a 0x5A5A frame of message type 0x007A) with its discovery answer (type
 * 0x807A), as the vendor protocol frames it: a 40-byte header (magic 0x5A5A, version 1, flags
 * AES + MD5, little-endian length, type, id, timestamp, 6-byte device id), the body encrypted with
 * AES-128/ECB/PKCS5 under MD5 of the app key, and a 16-byte MD5 signature over the frame and the
 * app key. The body carries its address and port, serial (32 bytes), access point name, type and
 * MAC.
 */
public class VendorDevice implements AutoCloseable {
    public static final int PORT = 6445;
    static final String APP_KEY = "YOUR_APP_KEY";

    private final String sn;
    private final String ssid;
    private final byte type;
    private final DatagramSocket socket;
    private volatile int requests;

    public VendorDevice(String sn, String ssid, byte type) throws SocketException {
        this.sn = sn;
        this.ssid = ssid;
        this.type = type;
        socket = new DatagramSocket(null);
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT));
        Thread t = new Thread(this::serve, "vendor-device-" + sn);
        t.setDaemon(true);
        t.start();
    }

    public int getRequests() {
        return requests;
    }

    private void serve() {
        byte[] buf = new byte[2048];
        while (!socket.isClosed()) {
            try {
                DatagramPacket in = new DatagramPacket(buf, buf.length);
                socket.receive(in);
                byte[] frame = Arrays.copyOf(in.getData(), in.getLength());
                if (frame.length >= 56 && frame[0] == 0x5A && frame[1] == 0x5A
                        && (frame[6] & 0xff) == 0x7A && frame[7] == 0 && signed(frame)) {
                    requests++;
                    byte[] out = answer();
                    socket.send(new DatagramPacket(out, out.length, in.getSocketAddress()));
                }
            } catch (Exception e) {
                if (socket.isClosed()) {
                    return;
                }
            }
        }
    }

    static boolean signed(byte[] frame) throws Exception {
        byte[] content = Arrays.copyOf(frame, frame.length - 16);
        return Arrays.equals(Arrays.copyOfRange(frame, frame.length - 16, frame.length), sign(content));
    }

    static byte[] sign(byte[] content) throws Exception {
        byte[] key = APP_KEY.getBytes(StandardCharsets.UTF_8);
        byte[] all = Arrays.copyOf(content, content.length + key.length);
        System.arraycopy(key, 0, all, content.length, key.length);
        return MessageDigest.getInstance("MD5").digest(all);
    }

    byte[] body() {
        byte[] ssidBytes = ssid.getBytes(StandardCharsets.UTF_8);
        byte[] b = new byte[4 + 4 + 32 + 1 + ssidBytes.length + 1 + 3 + 4 + 1 + 3 + 2 + 2 + 6 + 6 + 6];
        int i = 0;
        b[i++] = 1; b[i++] = 0; b[i++] = 0; b[i++] = 127;          // 127.0.0.1, reversed
        b[i++] = (byte) (6444 & 0xff); b[i++] = (byte) (6444 >> 8); i += 2; // TCP port, little-endian
        byte[] snBytes = sn.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(snBytes, 0, b, i, Math.min(32, snBytes.length));
        i += 32;
        b[i++] = (byte) ssidBytes.length;
        System.arraycopy(ssidBytes, 0, b, i, ssidBytes.length);
        i += ssidBytes.length;
        b[i++] = 0;              // identification
        i += 3;                  // reserve
        b[i] = 1; i += 4;        // UDP version
        b[i++] = 0;              // protocol code
        i += 3;                  // reserve
        i += 2;                  // manufacturer
        b[i++] = type;           // device type
        i++;                     // reserve
        i += 6;                  // sub type and reserve
        for (int m = 0; m < 6 && i < b.length; m++) b[i++] = (byte) (0x10 + m); // MAC
        return b;
    }

    byte[] answer() throws Exception {
        Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("MD5").digest(APP_KEY.getBytes(StandardCharsets.UTF_8)), "AES"));
        byte[] body = aes.doFinal(body());
        int length = 40 + body.length + 16;
        byte[] f = new byte[length];
        f[0] = 0x5A; f[1] = 0x5A; f[2] = 1; f[3] = 0x11;
        f[4] = (byte) length; f[5] = (byte) (length >> 8);
        f[6] = 0x7A; f[7] = (byte) 0x80;
        byte[] id = MessageDigest.getInstance("MD5").digest(sn.getBytes(StandardCharsets.UTF_8));
        System.arraycopy(id, 0, f, 20, 6);
        System.arraycopy(body, 0, f, 40, body.length);
        System.arraycopy(sign(Arrays.copyOf(f, 40 + body.length)), 0, f, 40 + body.length, 16);
        return f;
    }

    @Override
    public void close() {
        socket.close();
    }
}
