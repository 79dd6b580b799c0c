/*
 * Stand-in for BroadLink's Wi-Fi configuration library (cn.com.broadlink.broadlinkconfig), which no
 * registry serves. The app calls it by its obfuscated names: a(ssid, password) hands the home
 * network's name and password (the bytes as the app encodes them) to an appliance that is not on
 * the network yet, and the static a(listener) sets the one listener told how that ended.
 * It speaks a plain protocol on UDP port 80, where BroadLink appliances listen: the text
 * {"command":"easyconfig","ssid":base64,"password":base64} goes every half second to the
 * broadcast address of every interface (the address itself on loopback) until an appliance
 * answers {"code":0} (it joined the network) or another code (it could not), or a minute passes
 * with no answer; the listener then hears true or false, on the sending thread. A new
 * a(ssid, password) ends the one before it unheard.
 */
package cn.com.broadlink.broadlinkconfig;

import android.content.Context;

import org.json.JSONObject;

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
import java.util.List;

public class BroadLinkConfig {
    static final int PORT = 80;
    private static final long CONFIG_MS = 60 * 1000;
    private static final int RESEND_MS = 500;
    private static volatile ConfigListener listener;
    private Thread sender;

    /** Told once how a configuration ended: true when the appliance joined the network. */
    public interface ConfigListener {
        void onConfigResult(boolean joined);
    }

    public BroadLinkConfig(Context context) {
    }

    public static void a(ConfigListener configListener) {
        listener = configListener;
    }

    public synchronized void a(byte[] ssid, byte[] password) {
        if (sender != null) {
            sender.interrupt();
        }
        final String frame;
        try {
            frame = new JSONObject().put("command", "easyconfig")
                    .put("ssid", Base64.getEncoder().encodeToString(ssid == null ? new byte[0] : ssid))
                    .put("password", Base64.getEncoder().encodeToString(password == null ? new byte[0] : password))
                    .toString();
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        sender = new Thread(new Runnable() {
            @Override
            public void run() {
                Boolean joined = send(frame);
                ConfigListener l = listener;
                if (joined != null && l != null) {
                    l.onConfigResult(joined);
                }
            }
        }, "broadlink-config");
        sender.setDaemon(true);
        sender.start();
    }

    /** True or false as the appliance answered, false after a minute unanswered, null when ended. */
    static Boolean send(String frame) {
        byte[] out = frame.getBytes(StandardCharsets.UTF_8);
        long end = System.currentTimeMillis() + CONFIG_MS;
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setBroadcast(true);
            socket.setSoTimeout(RESEND_MS);
            byte[] buf = new byte[1024];
            while (System.currentTimeMillis() < end) {
                if (Thread.currentThread().isInterrupted()) {
                    return null;
                }
                for (InetAddress target : broadcastTargets()) {
                    try {
                        socket.send(new DatagramPacket(out, out.length, target, PORT));
                    } catch (java.io.IOException ignored) {
                        // an interface that cannot send is skipped
                    }
                }
                DatagramPacket in = new DatagramPacket(buf, buf.length);
                try {
                    socket.receive(in);
                } catch (SocketTimeoutException e) {
                    continue;
                }
                try {
                    JSONObject answer = new JSONObject(new String(in.getData(), 0, in.getLength(), StandardCharsets.UTF_8));
                    return answer.optInt("code", -1) == 0;
                } catch (org.json.JSONException e) {
                    // not an appliance's answer: keep sending
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    static List<InetAddress> broadcastTargets() throws Exception {
        List<InetAddress> targets = new ArrayList<InetAddress>();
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
}
