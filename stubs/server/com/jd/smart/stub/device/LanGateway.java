package com.jd.smart.stub.device;

import org.json.JSONObject;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for a gateway on the LAN with one sub-device in its range that is not added yet. It
 * speaks the JDLink protocol of the native library's stand-in (stubs/java
 * com.jd.smart.jdlink.JDLinkNative): JSON texts on UDP port 4320, on loopback.
 * <ul>
 * <li>{"cmd":2,...}: discovery. The gateway answers with itself (devtype 0) and with the
 * sub-device (devtype 2, parentmac the gateway's MAC, feedid "" until it is added), one datagram
 * each.</li>
 * <li>{"cmd":6,"device":gateway,"data":{"mac","productuuid","protocol"}}: the gateway admits the
 * sub-device; {"code":"0"} for the one in range, {"code":"4"} for another.</li>
 * <li>{"cmd":3,"device":gateway,"data":{"mac","feedid","accesskey",...}}: the sub-device's feed id,
 * written through the gateway; kept, answered {"code":"0","productuuid","mac"} of the sub-device.</li>
 * </ul>
 */
public class LanGateway implements AutoCloseable {
    public static final int PORT = 4320;

    private final String mac;
    private final String productUuid;
    private final String feedId;
    private final String subMac;
    private final String subUuid;
    private final DatagramSocket socket;
    private volatile String subFeedId = "";

    public LanGateway(String mac, String productUuid, String feedId, String subMac, String subUuid) throws SocketException {
        this.mac = mac;
        this.productUuid = productUuid;
        this.feedId = feedId;
        this.subMac = subMac;
        this.subUuid = subUuid;
        socket = new DatagramSocket(null);
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT));
        Thread thread = new Thread(this::serve, "lan-gateway-" + mac);
        thread.setDaemon(true);
        thread.start();
    }

    /** The feed id written to the sub-device, "" before. */
    public String getSubFeedId() {
        return subFeedId;
    }

    private JSONObject describe(String mac, String uuid, String feed, String devtype, String parent) throws Exception {
        return new JSONObject().put("mac", mac).put("productuuid", uuid).put("feedid", feed).put("ip", "127.0.0.1")
                .put("port", String.valueOf(PORT)).put("version", "1").put("lancon", "1").put("trantype", "1")
                .put("devkey", "").put("devtype", devtype).put("protocol", "4").put("parentmac", parent).put("state", "1");
    }

    private void serve() {
        byte[] buf = new byte[8192];
        while (!socket.isClosed()) {
            try {
                DatagramPacket in = new DatagramPacket(buf, buf.length);
                socket.receive(in);
                JSONObject cmd = new JSONObject(new String(in.getData(), 0, in.getLength(), StandardCharsets.UTF_8));
                JSONObject data = cmd.optJSONObject("data");
                switch (cmd.optInt("cmd")) {
                    case 2:
                        send(describe(mac, productUuid, feedId, "0", ""), in);
                        send(describe(subMac, subUuid, subFeedId, "2", mac), in);
                        break;
                    case 6:
                        boolean inRange = data != null && subMac.equals(data.optString("mac"));
                        send(new JSONObject().put("code", inRange ? "0" : "4").put("msg", inRange ? "ok" : "no such device"), in);
                        break;
                    case 3:
                        if (data != null && subMac.equals(data.optString("mac"))) {
                            subFeedId = data.optString("feedid");
                            send(new JSONObject().put("code", "0").put("msg", "ok").put("productuuid", subUuid).put("mac", subMac), in);
                        } else {
                            send(new JSONObject().put("code", "4").put("msg", "no such device"), in);
                        }
                        break;
                    default:
                        // configuration frames are for Wi-Fi devices; the gateway ignores them
                        break;
                }
            } catch (Exception e) {
                if (socket.isClosed()) {
                    return;
                }
            }
        }
    }

    private void send(JSONObject reply, DatagramPacket to) throws Exception {
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        socket.send(new DatagramPacket(out, out.length, to.getSocketAddress()));
    }

    @Override
    public void close() {
        socket.close();
    }
}
