package com.weltetia.cloud.jdpush.connect;

import android.content.Context;

import com.weltetia.cloud.jdpush.datahandle.HeartbeatFeedback;
import com.weltetia.cloud.jdpush.datahandle.HeartbeatState;
import com.weltetia.cloud.jdpush.log.PushLog;
import com.weltetia.cloud.jdpush.util.PongLogger;
import com.weltetia.cloud.jdpush.util.PushBroadcaster;
import com.weltetia.cloud.jdpush.util.PushConnectManager;
import com.weltetia.cloud.jdpush.util.PushUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The long connection to the push server. Frames both ways are a 4-byte big-endian length and
 * that many bytes of UTF-8 JSON; a command carries its op code in "o" (REGX, LOGN, PING, ACK...)
 * and a request id in "reqid", which the server's "OK"/"ERR" answers repeat. Each frame received
 * goes to the push receiver as action 1 (a JMP message); a new connection is announced as action 3.
 */
public class ConnectManager {
    private static final String TAG = ConnectManager.class.getSimpleName();
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static ConnectManager instance;

    /** Sends run here, one at a time, in order. */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    private final AtomicInteger requestIds = new AtomicInteger();
    private final Map<String, String> pending = new ConcurrentHashMap<String, String>();
    private Socket socket;
    private DataOutputStream out;
    private Thread reader;
    private Thread feedback;

    public static synchronized ConnectManager getInstance() {
        if (instance == null) {
            instance = new ConnectManager();
        }
        return instance;
    }

    /**
     * Opens a fresh connection for the service that starts: one left from before is dropped. The
     * heartbeat loop (a ping each round, a reconnect when the pong is missing) starts once.
     */
    public synchronized void start(Context context) {
        close();
        reader = null;
        connect(context);
        if (feedback == null) {
            feedback = new Thread(new HeartbeatFeedback(context.getApplicationContext()), "jdpush-heartbeat");
            feedback.setDaemon(true);
            feedback.start();
        }
    }

    public boolean isConnected() {
        return socket != null && socket.isConnected() && !socket.isClosed();
    }

    /**
     * (Re)opens the connection on a background thread, unless one is opening or is open and
     * answered the last heartbeat; an open one that missed it is dead and is dropped.
     */
    public synchronized void connect(final Context context) {
        if (reader != null && reader.isAlive() && (!isConnected() || HeartbeatState.isPongReceived())) {
            return;
        }
        close();
        final Context app = context.getApplicationContext();
        reader = new Thread(new Runnable() {
            public void run() {
                readLoop(app);
            }
        }, "jdpush-reader");
        reader.setDaemon(true);
        reader.start();
    }

    private void readLoop(Context context) {
        PushConnectManager config = PushConnectManager.getInstance();
        Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress(config.getHost(), config.getPort()), 15000);
            DataInputStream in = new DataInputStream(s.getInputStream());
            synchronized (this) {
                if (reader != Thread.currentThread()) {
                    return;
                }
                socket = s;
                out = new DataOutputStream(s.getOutputStream());
            }
            PongLogger.log("connected " + config.getHost() + ":" + config.getPort());
            HeartbeatState.setPongReceived(true);
            toReceiver(context, new JSONObject().put("action", 3).toString());
            while (true) {
                int length = in.readInt();
                byte[] data = new byte[length];
                in.readFully(data);
                JSONObject frame = new JSONObject(new String(data, UTF_8));
                frame.put("action", 1);
                String reqid = frame.optString("reqid");
                if (pending.containsKey(reqid)) {
                    frame.put("command", pending.remove(reqid));
                }
                toReceiver(context, frame.toString());
            }
        } catch (IOException e) {
            PushLog.info(TAG, "connection closed: " + e);
        } catch (JSONException e) {
            PushLog.error(TAG, "bad frame: " + e);
        } finally {
            synchronized (this) {
                if (socket == s || socket == null) {
                    close();
                }
            }
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static void toReceiver(Context context, String msg) {
        PushBroadcaster.send(context, "com.weltetia.cloud.push.msg.sendtosdkreceiver.action", msg,
                PushUtils.getPackageName(context));
    }

    /**
     * Writes one command frame; a command without a request id gets one, remembered so the
     * server's answer can be matched to it.
     */
    public void write(String msg) throws IOException {
        try {
            JSONObject command = new JSONObject(msg);
            if (!command.has("reqid")) {
                command.put("reqid", String.valueOf(requestIds.incrementAndGet()));
            }
            pending.put(command.getString("reqid"), command.optString("o"));
            byte[] data = command.toString().getBytes(UTF_8);
            synchronized (this) {
                if (out == null) {
                    throw new IOException("not connected");
                }
                out.writeInt(data.length);
                out.write(data);
                out.flush();
            }
        } catch (JSONException e) {
            throw new IOException("not a command: " + msg);
        }
    }

    public synchronized void close() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException ignored) {
        }
        socket = null;
        out = null;
    }
}
