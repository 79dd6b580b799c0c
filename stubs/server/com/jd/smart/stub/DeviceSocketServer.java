package com.jd.smart.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

/**
 * Stand-in for the device-status server (device-live.example:2000) that the app's
 * utils.deviceSocket.DeviceService keeps a TLS connection to. One JSON text per line, each
 * {"header":{"code",...,"seq"},"body":{...}}; every request is answered with code + "_resp" and
 * the same seq (auth, heartbeat, sub_snapshot, unsub_snapshot, batch_sub_snapshot, gsubscribe,
 * sub_ota_process, ota_update). A subscribed connection gets a "snapshot" line
 * ({"body":{"feed_id","data":{"result":{status,digest,streams}}}}) whenever the backend stand-in
 * changes that device ({@link #pushSnapshot}); ota_update also runs the firmware update:
 * "ota_process" lines ({"body":{"feed_id","data":{"status","progress"}}}, status 1 updating, 2 done, 3 failed: a device
 * that is off). Runs on loopback with the backend's key store
 * (-Dstub.keystore, else -Djavax.net.ssl.trustStore, else target/stub-keystore.jks); the port is -Dstub.device.port (2000).
 */
public class DeviceSocketServer {
    private static DeviceSocketServer instance;
    private final List<Connection> connections = new CopyOnWriteArrayList<Connection>();
    private SSLServerSocket server;
    private Thread accept;
    /** While set, a firmware update under way sends no further progress (at most a minute): it takes as long as a real one. */
    public static volatile boolean otaHeld;

    public static synchronized DeviceSocketServer start() {
        if (instance == null) {
            instance = new DeviceSocketServer();
            try {
                instance.bind();
            } catch (Exception e) {
                System.err.println("DeviceSocketServer: cannot listen: " + e);
            }
        }
        return instance;
    }

    /** Stops listening and closes its connections: it stops with the backend stand-in, so that a copy in another class loader can take the port. */
    public static synchronized void stop() {
        if (instance != null) {
            try {
                if (instance.server != null) {
                    instance.server.close();
                    // the port is free once the thread waiting in accept has left it
                    instance.accept.join(5000);
                }
                for (Connection c : instance.connections) {
                    c.socket.close();
                }
            } catch (Exception ignored) {
            }
            instance = null;
        }
    }

    /** Sends the device's new state to every connection subscribed to feed. */
    public static void pushSnapshot(String feed, JSONObject snapshot) {
        DeviceSocketServer s = instance;
        if (s == null || feed == null) {
            return;
        }
        try {
            JSONObject body = new JSONObject().put("feed_id", feed)
                    .put("data", new JSONObject().put("result", snapshot));
            String line = message("snapshot", 0, body);
            for (Connection c : s.connections) {
                if (c.feeds.contains(feed)) {
                    c.send(line);
                }
            }
        } catch (Exception e) {
            System.err.println("DeviceSocketServer: " + e);
        }
    }

    /** The feeds that some connection is subscribed to (what the app asked for). */
    public static Set<String> subscribedFeeds() {
        Set<String> feeds = new HashSet<String>();
        if (instance != null) {
            for (Connection c : instance.connections) {
                feeds.addAll(c.feeds);
            }
        }
        return feeds;
    }

    private void bind() throws Exception {
        // the build gives the JVM the key store as its trust store (pom.xml argLine, runtest.sh)
        String path = System.getProperty("stub.keystore", System.getProperty("javax.net.ssl.trustStore", "target/stub-keystore.jks"));
        char[] password = System.getProperty("stub.keystore.password",
                System.getProperty("javax.net.ssl.trustStorePassword", "changeit")).toCharArray();
        KeyStore ks = KeyStore.getInstance("JKS");
        InputStream in = new FileInputStream(new File(path));
        try {
            ks.load(in, password);
        } finally {
            in.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        int port = Integer.getInteger("stub.device.port", 2000);
        server = (SSLServerSocket) context.getServerSocketFactory().createServerSocket(port, 50,
                InetAddress.getByName("127.0.0.1"));
        accept = new Thread(new Runnable() {
            public void run() {
                while (!server.isClosed()) {
                    try {
                        Socket socket = server.accept();
                        Connection c = new Connection(socket);
                        connections.add(c);
                        Thread t = new Thread(c, "device-socket-stub");
                        t.setDaemon(true);
                        t.start();
                    } catch (Exception e) {
                        if (!server.isClosed()) {
                            System.err.println("DeviceSocketServer: " + e);
                        }
                    }
                }
            }
        }, "device-socket-stub-accept");
        accept.setDaemon(true);
        accept.start();
    }

    static String message(String code, int seq, JSONObject body) throws Exception {
        JSONObject header = new JSONObject().put("code", code).put("seq", seq);
        return new JSONObject().put("header", header).put("body", body == null ? new JSONObject() : body).toString();
    }

    private class Connection implements Runnable {
        final Socket socket;
        final Set<String> feeds = java.util.Collections.synchronizedSet(new HashSet<String>());
        OutputStream out;

        Connection(Socket socket) {
            this.socket = socket;
        }

        synchronized void send(String line) {
            try {
                out.write((line + "\r\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (Exception e) {
                connections.remove(this);
            }
        }

        public void run() {
            try {
                out = socket.getOutputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                String line;
                while ((line = reader.readLine()) != null) {
                    handle(new JSONObject(line));
                }
            } catch (Exception e) {
                // connection closed
            } finally {
                connections.remove(this);
                try {
                    socket.close();
                } catch (Exception ignored) {
                }
            }
        }

        private void handle(JSONObject msg) throws Exception {
            JSONObject header = msg.optJSONObject("header");
            JSONObject body = msg.optJSONObject("body");
            if (header == null) {
                return;
            }
            String code = header.optString("code");
            int seq = header.optInt("seq");
            String feed = body == null ? null : body.optString("feed_id", null);
            if ("sub_snapshot".equals(code) && feed != null) {
                feeds.add(feed);
            } else if ("unsub_snapshot".equals(code) && feed != null) {
                feeds.remove(feed);
            } else if ("batch_sub_snapshot".equals(code) && body.optJSONArray("feed_id_list") != null) {
                JSONArray list = body.getJSONArray("feed_id_list");
                for (int i = 0; i < list.length(); i++) {
                    feeds.add(list.optString(i));
                }
            }
            send(message(code + "_resp", seq, feed == null ? null : new JSONObject().put("feed_id", feed)));
            if ("sub_snapshot".equals(code) && feed != null && DeviceRoutes.store != null) {
                JSONObject snapshot;
                synchronized (DeviceRoutes.store) {
                    JSONObject d = DeviceRoutes.find(feed);
                    snapshot = d == null ? null : DeviceRoutes.snapshot(d);
                }
                if (snapshot != null) {
                    pushSnapshot(feed, snapshot);
                }
            } else if ("ota_update".equals(code) && feed != null) {
                runUpdate(feed);
            }
        }

        /** Firmware update: progress lines, then the device reports the new version. */
        private void runUpdate(final String feed) {
            Thread t = new Thread(new Runnable() {
                public void run() {
                    try {
                        // a device that is off takes no update: it fails (status 3) and its firmware stays as it was
                        JSONObject d = DeviceRoutes.device(feed);
                        if (d != null && !"1".equals(d.optString("status"))) {
                            Thread.sleep(100);
                            send(message("ota_process", 0, new JSONObject().put("feed_id", feed)
                                    .put("data", new JSONObject().put("progress", 0).put("status", "3"))));
                            return;
                        }
                        for (int p = 0; p <= 100; p += 25) {
                            Thread.sleep(100);
                            for (int w = 0; p > 0 && otaHeld && w < 3000; w++) {
                                Thread.sleep(20);
                            }
                            send(message("ota_process", 0, new JSONObject().put("feed_id", feed)
                                    .put("data", new JSONObject().put("progress", p).put("status", p < 100 ? "1" : "2"))));
                        }
                        FirmwareRoutes.finishUpdate(feed);
                    } catch (Exception e) {
                        System.err.println("DeviceSocketServer: " + e);
                    }
                }
            }, "device-socket-stub-ota");
            t.setDaemon(true);
            t.start();
        }
    }
}
