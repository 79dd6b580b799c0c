package com.jd.smart.stub;

import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the push server the push client (com.weltetia.cloud.jdpush) keeps a long
 * connection to: plain TCP on 127.0.0.1:2002 (-Dstub.push.port), reached as push.example through
 * the hosts file. Frames both ways are a 4-byte big-endian length and UTF-8 JSON with the op code
 * in "o". It answers REGX with {"o":"OK","reqid":..,"rid":..} (a new registration id), LOGN with
 * OK and the same rid, PING with PONG (unless {@link #answerPings} turned that off, as a dead server
 * would), and records ACKs. {@link #deliver} sends an SMSG
 * {"o":"SMSG","msgid":..,"data":{title,content,extra}} to the connected clients.
 */
public class PushServer {
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static PushServer instance;

    private final ServerSocket server;
    private final List<Client> clients = new CopyOnWriteArrayList<Client>();
    private final Map<String, Boolean> acked = new ConcurrentHashMap<String, Boolean>();
    private final AtomicLong ids = new AtomicLong(1000);
    private final AtomicInteger connections = new AtomicInteger();
    private final AtomicInteger pings = new AtomicInteger();
    private volatile boolean answerPings = true;

    /** Starts the stand-in once for this JVM and returns it. */
    public static synchronized PushServer start() throws IOException {
        if (instance == null) {
            instance = new PushServer(Integer.getInteger("stub.push.port", 2002));
        }
        return instance;
    }

    private PushServer(int port) throws IOException {
        server = new ServerSocket(port, 16, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(new Runnable() {
            public void run() {
                while (!server.isClosed()) {
                    try {
                        final Client client = new Client(server.accept());
                        connections.incrementAndGet();
                        clients.add(client);
                        Thread t = new Thread(new Runnable() {
                            public void run() {
                                client.serve();
                            }
                        }, "push-stub-client");
                        t.setDaemon(true);
                        t.start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        }, "push-stub-accept");
        accept.setDaemon(true);
        accept.start();
    }

    /** Registration ids of the clients that have registered or logged in on open connections. */
    public List<String> registered() {
        List<String> out = new CopyOnWriteArrayList<String>();
        for (Client c : clients) {
            if (c.rid != null) {
                out.add(c.rid);
            }
        }
        return out;
    }

    /**
     * Sends a message to every registered client and returns its id; {@link #acked} tells when a
     * client acknowledged it.
     */
    public String deliver(String title, String content, JSONObject extra) throws Exception {
        String msgid = String.valueOf(ids.incrementAndGet());
        JSONObject data = new JSONObject().put("msgid", msgid).put("title", title).put("content", content)
                .put("extra", extra == null ? new JSONObject() : extra);
        JSONObject frame = new JSONObject().put("o", "SMSG").put("msgid", msgid).put("data", data);
        for (Client c : clients) {
            if (c.rid != null) {
                try {
                    c.send(frame);
                } catch (IOException e) {
                    clients.remove(c);
                }
            }
        }
        return msgid;
    }

    public boolean acked(String msgid) {
        return acked.containsKey(msgid);
    }

    /** Connections accepted so far. */
    public int connections() {
        return connections.get();
    }

    /** PINGs received so far. */
    public int pings() {
        return pings.get();
    }

    public void answerPings(boolean answer) {
        answerPings = answer;
    }

    private class Client {
        final Socket socket;
        DataOutputStream out;
        volatile String rid;

        Client(Socket socket) {
            this.socket = socket;
        }

        synchronized void send(JSONObject frame) throws IOException {
            byte[] data = frame.toString().getBytes(UTF_8);
            out.writeInt(data.length);
            out.write(data);
            out.flush();
        }

        void serve() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                out = new DataOutputStream(socket.getOutputStream());
                while (true) {
                    byte[] data = new byte[in.readInt()];
                    in.readFully(data);
                    JSONObject command = new JSONObject(new String(data, UTF_8));
                    String op = command.optString("o");
                    JSONObject answer = new JSONObject().put("reqid", command.optString("reqid"));
                    if ("REGX".equals(op)) {
                        rid = "rid" + ids.incrementAndGet();
                        send(answer.put("o", "OK").put("rid", rid));
                    } else if ("LOGN".equals(op)) {
                        if (command.optString("rid").isEmpty()) {
                            send(answer.put("o", "ERR").put("err", "no rid"));
                        } else {
                            rid = command.optString("rid");
                            send(answer.put("o", "OK").put("rid", rid));
                        }
                    } else if ("PING".equals(op)) {
                        pings.incrementAndGet();
                        if (answerPings) {
                            send(answer.put("o", "PONG"));
                        }
                    } else if ("ACK".equals(op)) {
                        acked.put(command.optString("msgid"), Boolean.TRUE);
                    } else {
                        send(answer.put("o", "OK"));
                    }
                }
            } catch (Exception e) {
                clients.remove(this);
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
