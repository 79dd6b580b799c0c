package com.jd.smart.stub.device;

import com.jd.smart.stub.VendorCloud;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for a vendor appliance (the msmartsdk devices) on loopback, speaking the vendor's 0x5A5A
 * frames as the SDK's MessageManager builds and reads them: a 40-byte header (magic 0x5A5A, version
 * 1, flags AES + MD5, little-endian length, type, message id, timestamp, 6-byte device id), the body
 * encrypted with AES-128/ECB/PKCS5 under MD5 of the app key, and a 16-byte MD5 signature over the
 * frame and the app key. An answer has the request's type with the high bit set and its message id.
 * <ul>
 * <li>UDP 6445: the LAN discovery request (0x007A) is answered (0x807A) with its address, TCP port,
 * serial (32 bytes), access point name, type and MAC. A new appliance has the default id (zeros).</li>
 * <li>TCP 6444, the configuration exchange: 0x0043 gives it its id (6 id bytes, then the serial);
 * 0x0020 carries a 0xAA appliance frame, whose A0 command is answered with type, sub type and
 * protocol version (checksum: the two's complement of the sum of bytes 1..n-2); 0x0068 gives it the
 * router (encryption mode, SSID length, password length, SSID, password; answer result 0); 0x0081
 * with mode 2 makes it leave its access point and join the router. If the router's name and
 * password are the ones it was made with, it comes online at the vendor cloud ({@link VendorCloud}).</li>
 * </ul>
 */
public class VendorDevice implements AutoCloseable {
    public static final int PORT = 6445;
    public static final int TCP_PORT = 6444;
    static final String APP_KEY = "YOUR_APP_KEY";

    private final String sn;
    private final String ssid;
    private final byte type;
    private final String routerSsid;
    private final String routerPassword;
    private final DatagramSocket socket;
    private final ServerSocket tcp;
    /** The app's connection being answered, closed with the appliance. */
    private volatile Socket client;
    private final Thread tcpThread;
    private volatile int requests;
    private volatile byte[] id = new byte[6];
    private volatile String givenSsid;
    private volatile String givenPassword;
    private volatile int givenEncryptMode = -1;
    private volatile boolean online;

    /** An appliance that answers discovery only (no router to join). */
    public VendorDevice(String sn, String ssid, byte type) throws java.io.IOException {
        this(sn, ssid, type, null, null);
    }

    /** An appliance with access point ssid that can join the router routerSsid with routerPassword. */
    public VendorDevice(String sn, String ssid, byte type, String routerSsid, String routerPassword) throws java.io.IOException {
        this.sn = sn;
        this.ssid = ssid;
        this.type = type;
        this.routerSsid = routerSsid;
        this.routerPassword = routerPassword;
        socket = new DatagramSocket(null);
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT));
        tcp = new ServerSocket();
        tcp.setReuseAddress(true);
        tcp.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), TCP_PORT));
        start(this::serve, "vendor-device-" + sn);
        tcpThread = start(this::serveTcp, "vendor-device-tcp-" + sn);
    }

    private static Thread start(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
        return t;
    }

    public int getRequests() {
        return requests;
    }

    /** The router name the app gave it, null before. */
    public String getGivenSsid() {
        return givenSsid;
    }

    public String getGivenPassword() {
        return givenPassword;
    }

    /** The encryption mode the app gave with the router (0 none, 1 WEP, 2 WPA, 3 EAP), -1 before. */
    public int getGivenEncryptMode() {
        return givenEncryptMode;
    }

    /** Its id as the SDK writes it in decimal (the 6 id bytes little-endian), "0" before it was given one. */
    public String getDeviceId() {
        long v = 0;
        for (int i = 5; i >= 0; i--) {
            v = (v << 8) | (id[i] & 0xff);
        }
        return String.valueOf(v);
    }

    /** Whether it joined the router and is online at the vendor cloud. */
    public boolean isOnline() {
        return online;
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
                    byte[] out = frame(0x807A, 0, encrypt(body()));
                    socket.send(new DatagramPacket(out, out.length, in.getSocketAddress()));
                }
            } catch (Exception e) {
                if (socket.isClosed()) {
                    return;
                }
            }
        }
    }

    private void serveTcp() {
        while (!tcp.isClosed()) {
            try (Socket s = tcp.accept()) {
                client = s;
                s.setSoTimeout(15000);
                InputStream in = s.getInputStream();
                OutputStream out = s.getOutputStream();
                byte[] frame;
                while ((frame = readFrame(in)) != null) {
                    byte[] answer = answer(frame);
                    if (answer != null) {
                        out.write(answer);
                        out.flush();
                    }
                }
            } catch (Exception e) {
                if (tcp.isClosed()) {
                    return;
                }
            }
        }
    }

    /** One 0x5A5A frame from the stream (its length at bytes 4-5), null at the end. */
    static byte[] readFrame(InputStream in) throws java.io.IOException {
        byte[] head = in.readNBytes(6);
        if (head.length < 6) {
            return null;
        }
        int length = (head[4] & 0xff) | (head[5] & 0xff) << 8;
        if (head[0] != 0x5A || head[1] != 0x5A || length < 56) {
            throw new java.io.IOException("not a frame");
        }
        byte[] frame = Arrays.copyOf(head, length);
        byte[] rest = in.readNBytes(length - 6);
        System.arraycopy(rest, 0, frame, 6, rest.length);
        return rest.length == length - 6 ? frame : null;
    }

    /** The answer to a configuration request, null when it has none. */
    byte[] answer(byte[] frame) throws Exception {
        if (!signed(frame)) {
            return null;
        }
        int type = (frame[6] & 0xff) | (frame[7] & 0xff) << 8;
        int messageId = (frame[8] & 0xff) | (frame[9] & 0xff) << 8 | (frame[10] & 0xff) << 16 | (frame[11] & 0xff) << 24;
        byte[] body = decrypt(Arrays.copyOfRange(frame, 40, frame.length - 16));
        requests++;
        switch (type) {
            case 0x0043: {
                String snGiven = new String(body, 6, Math.min(32, body.length - 6), StandardCharsets.UTF_8).trim();
                if (!sn.equals(snGiven)) {
                    return null;
                }
                id = Arrays.copyOf(body, 6);
                return frame(0x8043, messageId, encrypt(new byte[]{0}));
            }
            case 0x0020:
                if (body.length > 11 && (body[0] & 0xff) == 0xAA && (body[9] & 0xff) == 0xA0) {
                    // A0: [reserved, type, sub type low, sub type high]
                    return frame(0x8020, messageId, encrypt(applianceFrame(0xA0, new byte[]{0, this.type, 0x10, 0x02})));
                }
                return null;
            case 0x0068: {
                int ssidLength = body[1] & 0xff;
                int passwordLength = body[2] & 0xff;
                givenEncryptMode = body[0];
                givenSsid = new String(body, 3, ssidLength, StandardCharsets.UTF_8);
                givenPassword = new String(body, 3 + ssidLength, passwordLength, StandardCharsets.UTF_8);
                return frame(0x8068, messageId, encrypt(new byte[]{0, 0}));
            }
            case 0x0081:
                if (body[0] == 2 && routerSsid != null && routerSsid.equals(givenSsid) && routerPassword.equals(givenPassword)) {
                    online = true;
                    VendorCloud.online(getDeviceId(), sn, String.format("0x%02X", this.type & 0xff));
                }
                return frame(0x8081, messageId, encrypt(new byte[]{body[0]}));
            default:
                return null;
        }
    }

    /** A 0xAA appliance frame: length, type at 2, protocol version at 8, command at 9, payload, checksum. */
    byte[] applianceFrame(int command, byte[] payload) {
        byte[] f = new byte[10 + payload.length + 1];
        f[0] = (byte) 0xAA;
        f[1] = (byte) (f.length - 1);
        f[2] = type;
        f[8] = 3;
        f[9] = (byte) command;
        System.arraycopy(payload, 0, f, 10, payload.length);
        int sum = 0;
        for (int i = 1; i < f.length - 1; i++) {
            sum += f[i];
        }
        f[f.length - 1] = (byte) -sum;
        return f;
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

    static Cipher aes(int mode) throws Exception {
        Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
        aes.init(mode, new SecretKeySpec(MessageDigest.getInstance("MD5").digest(APP_KEY.getBytes(StandardCharsets.UTF_8)), "AES"));
        return aes;
    }

    static byte[] encrypt(byte[] body) throws Exception {
        return aes(Cipher.ENCRYPT_MODE).doFinal(body);
    }

    public static byte[] decrypt(byte[] body) throws Exception {
        return aes(Cipher.DECRYPT_MODE).doFinal(body);
    }

    byte[] body() {
        byte[] ssidBytes = ssid.getBytes(StandardCharsets.UTF_8);
        byte[] b = new byte[4 + 4 + 32 + 1 + ssidBytes.length + 1 + 3 + 4 + 1 + 3 + 2 + 2 + 6 + 6 + 6];
        int i = 0;
        b[i++] = 1; b[i++] = 0; b[i++] = 0; b[i++] = 127;          // 127.0.0.1, reversed
        b[i++] = (byte) (TCP_PORT & 0xff); b[i++] = (byte) (TCP_PORT >> 8); i += 2; // TCP port, little-endian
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

    /** A signed frame of type with messageId, this appliance's id and the (encrypted) body. */
    byte[] frame(int type, int messageId, byte[] body) throws Exception {
        int length = 40 + body.length + 16;
        byte[] f = new byte[length];
        f[0] = 0x5A; f[1] = 0x5A; f[2] = 1; f[3] = 0x11;
        f[4] = (byte) length; f[5] = (byte) (length >> 8);
        f[6] = (byte) type; f[7] = (byte) (type >> 8);
        for (int k = 0; k < 4; k++) f[8 + k] = (byte) (messageId >> (8 * k));
        System.arraycopy(id, 0, f, 20, 6);
        System.arraycopy(body, 0, f, 40, body.length);
        System.arraycopy(sign(Arrays.copyOf(f, 40 + body.length)), 0, f, 40 + body.length, 16);
        return f;
    }

    @Override
    public void close() {
        socket.close();
        try {
            tcp.close();
            if (client != null) {
                client.close();
            }
            // the port is free once the thread blocked in accept has returned
            tcpThread.join(5000);
        } catch (java.io.IOException | InterruptedException ignored) {
        }
    }
}
