/*
 * Stand-in for the native part of the JDLink LAN library (libJDLink.so), which no registry serves.
 * It speaks a plain protocol on UDP port 4320: each command is a JSON text; a discovery
 * {"cmd":2,...} goes to the broadcast address of every interface (the address itself on
 * loopback) and every reply is one device object; any other command goes to the "ip" of its
 * "device" object and the device's reply is returned as it is. The Wi-Fi configuration frames
 * (one-key and JDConfig) go the same way as {"cmd":1,"data":base64}.
 */
package com.jd.smart.jdlink;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class JDLinkNative {
    public static final int PORT = 4320;
    private static final int SCAN_WAIT_MS = 1200;
    private static final int CMD_WAIT_MS = 3000;
    private static volatile boolean log;

    private JDLinkNative() {
    }

    public static String version() {
        return "2.0.0-standin";
    }

    public static int logSwitch(int on) {
        log = on != 0;
        return 0;
    }

    public static String cmdExec(String json) {
        try {
            JSONObject cmd = new JSONObject(json);
            if (cmd.optInt("cmd") == 2) {
                return discover(json);
            }
            JSONObject device = cmd.optJSONObject("device");
            String ip = device == null ? null : device.optString("ip", null);
            List<InetAddress> targets = ip == null || ip.isEmpty() ? broadcastTargets()
                    : Collections.singletonList(InetAddress.getByName(ip));
            List<String> replies = exchange(json, targets, CMD_WAIT_MS, true);
            if (replies.isEmpty()) {
                return "{\"code\":\"-1\",\"msg\":\"device timeout\"}";
            }
            return replies.get(0);
        } catch (Exception e) {
            return "{\"code\":\"-2\",\"msg\":\"" + e.getClass().getSimpleName() + "\"}";
        }
    }

    /** One configuration burst: the frames carry what the device needs to join the network. */
    public static int oneStepConfig(byte[] data, int length) {
        try {
            String frame = "{\"cmd\":1,\"data\":\""
                    + Base64.getEncoder().encodeToString(java.util.Arrays.copyOf(data, length)) + "\"}";
            exchange(frame, broadcastTargets(), 0, false);
            Thread.sleep(1000);
            return 0;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return -1;
        } catch (Exception e) {
            return -1;
        }
    }

    private static String discover(String json) throws Exception {
        Map<String, JSONObject> found = new LinkedHashMap<>();
        for (String reply : exchange(json, broadcastTargets(), SCAN_WAIT_MS, false)) {
            JSONObject dev = new JSONObject(reply);
            found.put(dev.optString("mac"), dev);
        }
        JSONArray list = new JSONArray();
        for (JSONObject dev : found.values()) {
            list.put(dev);
        }
        return new JSONObject().put("code", "0").put("device", list).toString();
    }

    static List<InetAddress> broadcastTargets() throws Exception {
        List<InetAddress> targets = new ArrayList<>();
        for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            if (!nif.isUp()) continue;
            for (InterfaceAddress a : nif.getInterfaceAddresses()) {
                if (a.getBroadcast() != null) {
                    targets.add(a.getBroadcast());
                } else if (nif.isLoopback() && a.getAddress().getAddress().length == 4) {
                    targets.add(a.getAddress());
                }
            }
        }
        return targets;
    }

    static List<String> exchange(String text, List<InetAddress> targets, int waitMs, boolean firstOnly)
            throws Exception {
        List<String> replies = new ArrayList<>();
        byte[] out = text.getBytes(StandardCharsets.UTF_8);
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setBroadcast(true);
            for (InetAddress target : targets) {
                try {
                    socket.send(new DatagramPacket(out, out.length, target, PORT));
                } catch (java.io.IOException ignored) {
                    // an interface that cannot send is skipped
                }
            }
            if (log) System.out.println("JDLink native -> " + text);
            long end = System.currentTimeMillis() + waitMs;
            byte[] buf = new byte[8192];
            while (waitMs > 0) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) break;
                socket.setSoTimeout((int) left);
                DatagramPacket in = new DatagramPacket(buf, buf.length);
                try {
                    socket.receive(in);
                } catch (SocketTimeoutException e) {
                    break;
                }
                replies.add(new String(in.getData(), 0, in.getLength(), StandardCharsets.UTF_8));
                if (firstOnly) break;
            }
        }
        return replies;
    }

    // ---- JDConfig (new one-key configuration) ----
    private static final Map<Long, byte[]> configs = new java.util.concurrent.ConcurrentHashMap<>();
    private static long nextHandle = 1;

    public static synchronized long configInit(int mode, int port) {
        return nextHandle++;
    }

    public static int configStart(long handle, String ssid, String password, String token, byte[] params) {
        JSONObject o = new JSONObject();
        try {
            o.put("ssid", ssid).put("pass", password).put("token", token);
        } catch (org.json.JSONException e) {
            return -1;
        }
        configs.put(handle, o.toString().getBytes(StandardCharsets.UTF_8));
        return 0;
    }

    /** One round of the configuration loop; sends while the handle is started. */
    public static int configLoop(long handle) {
        byte[] data = configs.get(handle);
        if (data == null) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return 0;
        }
        return oneStepConfig(data, data.length);
    }

    public static int configRelease(long handle) {
        configs.remove(handle);
        return 0;
    }

    // ---- soft AP ----
    public static byte[] softApHello() {
        return "{\"cmd\":0}".getBytes(StandardCharsets.UTF_8);
    }

    public static byte[] softApPack(byte[] hello, String ssid, String password) {
        try {
            String data = new JSONObject().put("ssid", ssid).put("pass", password).toString();
            return ("{\"cmd\":1,\"data\":\"" + Base64.getEncoder().encodeToString(data.getBytes(StandardCharsets.UTF_8))
                    + "\"}").getBytes(StandardCharsets.UTF_8);
        } catch (org.json.JSONException e) {
            return hello;
        }
    }

    public static boolean softApAccepted(byte[] reply, int length) {
        try {
            return "0".equals(new JSONObject(new String(reply, 0, length, StandardCharsets.UTF_8)).optString("code"));
        } catch (org.json.JSONException e) {
            return false;
        }
    }
}
