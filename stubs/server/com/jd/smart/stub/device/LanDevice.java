package com.jd.smart.stub.device;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for a Wi-Fi appliance on the LAN that speaks the JDLink protocol of the native
 * library's stand-in (stubs/java com.jd.smart.jdlink.JDLinkNative): JSON texts on UDP port 4320,
 * on loopback.
 * <ul>
 * <li>{"cmd":1,"data":base64({"ssid","pass",...})}: a configuration frame (one-key, JDConfig or
 * soft AP). With the home network it was made for, the device joins it and answers {"code":"0"};
 * a wrong network or password is answered {"code":"-1"} and the device stays off the network.</li>
 * <li>{"cmd":2,"productuuid":...}: discovery. Once joined, the device answers with itself
 * ({"mac","productuuid","feedid","ip","lancon","trantype","devkey"}); before that it is silent.
 * It takes the app's streams as they are (trantype 0: no script).</li>
 * <li>{"cmd":3,"device":{...},"data":{"feedid","accesskey",...}}: the feed id and keys after
 * activation; kept, answered {"code":"0"}.</li>
 * <li>{"cmd":7,"device":{...}}: the device page's probe; answered {"code":"0"} once joined.</li>
 * <li>{"cmd":4 or 5,"device":{...},"localkey","data":{"streams":[...]}}: LAN control (5 sets the
 * streams) and snapshot (4); with the local key written by cmd 3 it answers {"code":"0","streams"}
 * with its state, with another key {"code":"5"} (access refused).</li>
 * </ul>
 */
public class LanDevice implements AutoCloseable {
    public static final int PORT = 4320;

    private final String mac;
    private final String productUuid;
    private final String homeSsid;
    private final String homePassword;
    private final DatagramSocket socket;
    private final Thread thread;
    private volatile boolean joined;
    private volatile String feedId = "";
    private volatile String accessKey;
    private volatile String localKey;
    private volatile int discoveries;
    private final Map<String, String> streams = new LinkedHashMap<>();

    public LanDevice(String mac, String productUuid, String homeSsid, String homePassword) throws SocketException {
        this.mac = mac;
        this.productUuid = productUuid;
        this.homeSsid = homeSsid;
        this.homePassword = homePassword;
        socket = new DatagramSocket(null);
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT));
        thread = new Thread(this::serve, "lan-device-" + mac);
        thread.setDaemon(true);
        thread.start();
    }

    /** A device added earlier: on the home network, holding its feed id and local key. */
    public static LanDevice added(String mac, String productUuid, String feedId, String localKey) throws SocketException {
        LanDevice device = new LanDevice(mac, productUuid, "", "");
        device.feedId = feedId;
        device.localKey = localKey;
        device.joined = true;
        return device;
    }

    /** The current value of a stream the device holds, or null. */
    public String stream(String streamId) {
        synchronized (streams) {
            return streams.get(streamId);
        }
    }

    public boolean isJoined() {
        return joined;
    }

    public String getFeedId() {
        return feedId;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public String getLocalKey() {
        return localKey;
    }

    /** How many discovery requests reached the device. */
    public int getDiscoveries() {
        return discoveries;
    }

    private void serve() {
        byte[] buf = new byte[8192];
        while (!socket.isClosed()) {
            try {
                DatagramPacket in = new DatagramPacket(buf, buf.length);
                socket.receive(in);
                String reply = answer(new String(in.getData(), 0, in.getLength(), StandardCharsets.UTF_8));
                if (reply != null) {
                    byte[] out = reply.getBytes(StandardCharsets.UTF_8);
                    socket.send(new DatagramPacket(out, out.length, in.getSocketAddress()));
                }
            } catch (Exception e) {
                if (socket.isClosed()) {
                    return;
                }
            }
        }
    }

    String answer(String text) throws Exception {
        JSONObject cmd = new JSONObject(text);
        switch (cmd.optInt("cmd", -1)) {
            case 1: {
                JSONObject network = new JSONObject(new String(Base64.getDecoder().decode(cmd.getString("data")), StandardCharsets.UTF_8));
                if (homeSsid.equals(network.optString("ssid")) && homePassword.equals(network.optString("pass"))) {
                    joined = true;
                    return "{\"code\":\"0\"}";
                }
                return "{\"code\":\"-1\",\"msg\":\"cannot join " + network.optString("ssid") + "\"}";
            }
            case 2: {
                discoveries++;
                String wanted = cmd.optString("productuuid", "");
                if (!joined || (!wanted.isEmpty() && !wanted.equals(productUuid))) {
                    return null;
                }
                return new JSONObject().put("mac", mac).put("productuuid", productUuid).put("feedid", feedId)
                        .put("ip", "127.0.0.1").put("lancon", "1").put("trantype", "0").put("devkey", "").toString();
            }
            case 3: {
                JSONObject data = cmd.optJSONObject("data");
                if (!joined || data == null) {
                    return "{\"code\":\"-1\",\"msg\":\"not on the network\"}";
                }
                feedId = data.optString("feedid");
                accessKey = data.optString("accesskey");
                localKey = data.optString("localkey");
                return "{\"code\":\"0\",\"msg\":\"ok\"}";
            }
            case 7:
                return joined ? "{\"code\":\"0\"}" : null;
            case 4:
            case 5: {
                if (!joined) {
                    return null;
                }
                if (localKey == null || !localKey.equals(cmd.optString("localkey"))) {
                    return "{\"code\":\"5\"}";
                }
                JSONObject data = cmd.optJSONObject("data");
                JSONArray set = data == null ? null : data.optJSONArray("streams");
                JSONArray state = new JSONArray();
                synchronized (streams) {
                    for (int i = 0; set != null && i < set.length(); i++) {
                        streams.put(set.getJSONObject(i).getString("stream_id"), set.getJSONObject(i).optString("current_value"));
                    }
                    for (Map.Entry<String, String> e : streams.entrySet()) {
                        state.put(new JSONObject().put("stream_id", e.getKey()).put("current_value", e.getValue()));
                    }
                }
                return new JSONObject().put("code", "0").put("streams", state).toString();
            }
            default:
                return null;
        }
    }

    @Override
    public void close() {
        socket.close();
    }
}
