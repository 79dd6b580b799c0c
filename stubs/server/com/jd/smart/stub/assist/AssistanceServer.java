package com.jd.smart.stub.assist;

import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the remote-assistance broker and its service server (the provider's side), plain
 * loopback TCP in the SDK's frames: a two-byte type, then for most types a four-byte big-endian
 * length and the body (Base64 JSON).
 * <ul>
 * <li>Broker (127.0.0.1:7800, the address the broker service hands out): a login 0x0a00 (package,
 * app key, device) is answered with 0x0a01 naming the service server below (result 1), or
 * refusing (result 0) an app that gives no app key.</li>
 * <li>Service server (127.0.0.1, a port of its own): a login 0x0a02 is answered with 0x0a03
 * (result 0: logged in), then a provider takes the session (0x0a2c with its id). The phone's
 * device report (0x00a0 inside a 0x0030 packet, with the user's data) is kept and answered with a
 * request to share the screen (0x0a4d). The user's answer (0x0a6a inside a 0x0030 packet: 0x0104
 * agreed, 0x0105 refused) is kept as the session's "screen": shared only after an agree, else
 * refused; either way the provider then asks for the camera (0x0a3a); the phone's camera result
 * (0x0a3b inside a 0x0030 packet: 1 opened, 2 failed, another code not opened) is kept as its
 * "camera". The phone's stop (0x0a53) is answered with a rating
 * request (0x0a58); the rating (0x0a59) is kept ({@link #ratings()}) and the session ends
 * (0x0a54).</li>
 * </ul>
 */
public class AssistanceServer {

    private static final String RUNNING = "com.jd.smart.stub.assist.AssistanceServer.stop";
    private static AssistanceServer instance;

    private final ServerSocket broker;
    private final ServerSocket service;
    private final List<Thread> accepts = new ArrayList<Thread>();
    private final AtomicInteger providers = new AtomicInteger(0);
    private final List<JSONObject> sessions = new ArrayList<JSONObject>();
    private final List<JSONObject> ratings = new ArrayList<JSONObject>();

    private AssistanceServer() throws IOException {
        broker = new ServerSocket();
        broker.setReuseAddress(true);
        broker.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), Integer.getInteger("stub.assist.port", 7800)));
        service = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        accept(broker, true);
        accept(service, false);
    }

    /** Starts the stand-in once (a copy another class loader started gives way). */
    public static synchronized AssistanceServer start() {
        if (instance == null) {
            Object other = System.getProperties().get(RUNNING);
            if (other instanceof Runnable) {
                ((Runnable) other).run();
            }
            try {
                instance = new AssistanceServer();
            } catch (IOException e) {
                throw new IllegalStateException("assistance stand-in cannot listen", e);
            }
            System.getProperties().put(RUNNING, new Runnable() {
                public void run() {
                    stop();
                }
            });
        }
        return instance;
    }

    /** Closes both ports: the broker is unreachable until the next start. */
    public static synchronized void stop() {
        if (instance != null) {
            try {
                instance.broker.close();
                instance.service.close();
                // the ports are free once the threads waiting in accept have left them
                for (Thread t : instance.accepts) {
                    t.join(5000);
                }
            } catch (Exception ignored) {
            }
            instance = null;
            System.getProperties().remove(RUNNING);
        }
    }

    /** Each rating received: {"provider", "score", "user_data"}. */
    public List<JSONObject> ratings() {
        synchronized (ratings) {
            return new ArrayList<JSONObject>(ratings);
        }
    }

    /** Each session on the service server: {"login", "provider", "device", "screen", "camera"}. */
    public List<JSONObject> sessions() {
        synchronized (sessions) {
            return new ArrayList<JSONObject>(sessions);
        }
    }

    private void accept(final ServerSocket socket, final boolean isBroker) {
        Thread t = new Thread(new Runnable() {
            public void run() {
                while (!socket.isClosed()) {
                    try {
                        final Socket client = socket.accept();
                        Thread serve = new Thread(new Runnable() {
                            public void run() {
                                try {
                                    if (isBroker) {
                                        serveBroker(client);
                                    } else {
                                        serveSession(client);
                                    }
                                } catch (Exception e) {
                                    // the phone closed the connection
                                } finally {
                                    try {
                                        client.close();
                                    } catch (IOException ignored) {
                                    }
                                }
                            }
                        }, isBroker ? "assist-broker-client" : "assist-service-client");
                        serve.setDaemon(true);
                        serve.start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        }, isBroker ? "assist-broker" : "assist-service");
        t.setDaemon(true);
        t.start();
        accepts.add(t);
    }

    private static byte[] body(DataInputStream in) throws IOException {
        int length = in.readInt();
        byte[] body = new byte[length];
        in.readFully(body);
        return body;
    }

    private static JSONObject json(byte[] base64) throws Exception {
        return new JSONObject(new String(Base64.getMimeDecoder().decode(base64), StandardCharsets.UTF_8));
    }

    private static void send(OutputStream out, int type, byte[] body) throws IOException {
        byte[] frame = new byte[body == null ? 2 : 6 + body.length];
        frame[0] = (byte) (type >> 8);
        frame[1] = (byte) type;
        if (body != null) {
            frame[2] = (byte) (body.length >> 24);
            frame[3] = (byte) (body.length >> 16);
            frame[4] = (byte) (body.length >> 8);
            frame[5] = (byte) body.length;
            System.arraycopy(body, 0, frame, 6, body.length);
        }
        synchronized (out) {
            out.write(frame);
            out.flush();
        }
    }

    private static byte[] base64(JSONObject json) {
        return Base64.getEncoder().encode(json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void serveBroker(Socket client) throws Exception {
        DataInputStream in = new DataInputStream(client.getInputStream());
        OutputStream out = client.getOutputStream();
        while (true) {
            int type = in.readUnsignedShort();
            byte[] body = body(in);
            if (type != 0x0a00) {
                continue;
            }
            JSONObject login = json(body);
            JSONObject answer = new JSONObject();
            if (login.optString("app_key").length() == 0) {
                answer.put("result", 0);
            } else {
                answer.put("result", 1);
                answer.put("server_ip", "127.0.0.1");
                answer.put("ip_type", 0);
                answer.put("tcp_port", service.getLocalPort());
                answer.put("udp_port", 0);
            }
            send(out, 0x0a01, base64(answer));
        }
    }

    private void serveSession(Socket client) throws Exception {
        DataInputStream in = new DataInputStream(client.getInputStream());
        OutputStream out = client.getOutputStream();
        JSONObject session = new JSONObject();
        synchronized (sessions) {
            sessions.add(session);
        }
        while (true) {
            int type = in.readUnsignedShort();
            switch (type) {
                case 0x0a02:
                case 0x0a30: {
                    session.put("login", json(body(in)));
                    send(out, 0x0a03, new JSONObject().put("result", 0).toString().getBytes(StandardCharsets.UTF_8));
                    String provider = "agent" + providers.incrementAndGet();
                    session.put("provider", provider);
                    send(out, 0x0a2c, base64(new JSONObject().put("provider_id", provider)));
                    break;
                }
                case 0x0030: {
                    DataInputStream packet = new DataInputStream(new java.io.ByteArrayInputStream(body(in)));
                    int inner = packet.readUnsignedShort();
                    if (inner == 0x00a0) {
                        session.put("device", json(body(packet)));
                        JSONObject share = new JSONObject();
                        share.put("remote_im", 0);
                        share.put("graphic_scale", 2);
                        share.put("max_size", 1280);
                        send(out, 0x0a4d, base64(share));
                    } else if (inner == 0x0a6a) {
                        boolean agreed = packet.readUnsignedShort() == 0x0104;
                        session.put("screen", agreed ? "shared" : "refused");
                        send(out, 0x0a3a, base64(new JSONObject().put("camera", 0)));
                    } else if (inner == 0x0a3b) {
                        session.put("camera", json(body(packet)).getInt("result"));
                    }
                    break;
                }
                case 0x0a53:
                    send(out, 0x0a58, null);
                    break;
                case 0x0a59: {
                    JSONObject rating = new JSONObject();
                    rating.put("provider", session.optString("provider"));
                    rating.put("score", json(body(in)).getInt("result"));
                    JSONObject device = session.optJSONObject("device");
                    rating.put("user_data", device == null ? new JSONObject() : device.optJSONObject("user_data"));
                    synchronized (ratings) {
                        ratings.add(rating);
                    }
                    send(out, 0x0a54, null);
                    return;
                }
                default:
                    body(in);
                    break;
            }
        }
    }
}
