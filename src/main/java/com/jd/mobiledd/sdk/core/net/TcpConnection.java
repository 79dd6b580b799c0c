package com.jd.mobiledd.sdk.core.net;

import com.jd.mobiledd.sdk.core.ConnectionManager;
import com.jd.mobiledd.sdk.message.request.TcpUpHeartbeat;
import com.jd.mobiledd.sdk.utils.Logger2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The long-lived connection to the chat server: one JSON packet per line (UTF-8) each way. A
 * reader thread hands each received line to the response waiters and the packet listeners; each
 * line sent goes to the close listeners. After auth a heartbeat keeps the connection open.
 */
public class TcpConnection {

    private static final String TAG = TcpConnection.class.getSimpleName();
    private static final int CONNECT_TIMEOUT = 10000;
    private static final long HEARTBEAT_MILLIS = 60 * 1000L;

    private final ConnectionManager manager;
    private final List<ConnectionListener> connectionListeners = new CopyOnWriteArrayList<ConnectionListener>();
    private final List<PacketListener> packetListeners = new CopyOnWriteArrayList<PacketListener>();
    private final List<PacketListener> sendListeners = new CopyOnWriteArrayList<PacketListener>();
    private final List<ResponseWaiter> waiters = new CopyOnWriteArrayList<ResponseWaiter>();

    private Socket socket;
    private OutputStream out;
    private volatile boolean connected;
    private volatile boolean closing;
    private long connectTime;
    private Thread heartbeat;

    public TcpConnection(ConnectionManager manager) {
        this.manager = manager;
    }

    public void addConnectionListener(ConnectionListener listener) {
        connectionListeners.add(listener);
    }

    public List<ConnectionListener> getConnectionListeners() {
        return new ArrayList<ConnectionListener>(connectionListeners);
    }

    public void addPacketListener(PacketListener listener) {
        packetListeners.add(listener);
    }

    public void addSendListener(PacketListener listener) {
        sendListeners.add(listener);
    }

    public ResponseWaiter createResponseWaiter(PacketFilter filter) {
        ResponseWaiter waiter = new ResponseWaiter(this, filter);
        waiters.add(waiter);
        return waiter;
    }

    void removeResponseWaiter(ResponseWaiter waiter) {
        waiters.remove(waiter);
    }

    public boolean isConnected() {
        return connected && socket != null && !socket.isClosed();
    }

    public long getConnectTime() {
        return connectTime;
    }

    /** Connects and starts reading; false when the server cannot be reached. */
    public boolean connectTo(String host, int port) {
        try {
            Socket s = new Socket();
            s.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
            socket = s;
            out = s.getOutputStream();
            connected = true;
            closing = false;
            connectTime = System.currentTimeMillis();
            Thread reader = new Thread(new Runnable() {
                @Override
                public void run() {
                    readLoop();
                }
            }, "TcpConnection-reader");
            reader.setDaemon(true);
            reader.start();
            return true;
        } catch (IOException e) {
            Logger2.warn(TAG, "connectTo(" + host + ":" + port + ") >>> " + e);
            connected = false;
            return false;
        }
    }

    private void readLoop() {
        Socket own = socket;
        Exception error = null;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(own.getInputStream(), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().length() == 0) {
                    continue;
                }
                Logger2.debug(TAG, "received >>> " + line);
                for (ResponseWaiter waiter : waiters) {
                    waiter.offer(line);
                }
                for (PacketListener listener : packetListeners) {
                    try {
                        listener.onPacketReceived(line);
                    } catch (Exception e) {
                        Logger2.error(TAG, "packet listener failed", e);
                    }
                }
            }
        } catch (IOException e) {
            error = e;
        }
        boolean wasClosing;
        synchronized (this) {
            if (socket != own) {
                try {
                    own.close();
                } catch (IOException ignored) {
                }
                return;
            }
            wasClosing = closing;
            shutdown();
        }
        for (ConnectionListener listener : connectionListeners) {
            if (wasClosing) {
                listener.onConnectionClosed();
            } else {
                listener.onConnectionClosedOnError(error != null ? error : new IOException("closed by server"));
            }
        }
    }

    /** Writes one packet; false when not connected or the write fails. */
    public synchronized boolean send(String packet) {
        if (!isConnected() || packet == null) {
            return false;
        }
        try {
            out.write((packet + "\n").getBytes("UTF-8"));
            out.flush();
        } catch (IOException e) {
            Logger2.warn(TAG, "send() >>> " + e);
            return false;
        }
        for (PacketListener listener : sendListeners) {
            try {
                listener.onPacketSent(packet);
            } catch (Exception e) {
                Logger2.error(TAG, "close listener failed", e);
            }
        }
        return true;
    }

    /** Starts the heartbeat once the server has accepted the user. */
    public synchronized void onAuthSuccess() {
        if (heartbeat != null) {
            return;
        }
        heartbeat = new Thread(new Runnable() {
            @Override
            public void run() {
                while (isConnected()) {
                    try {
                        Thread.sleep(HEARTBEAT_MILLIS);
                    } catch (InterruptedException e) {
                        return;
                    }
                    manager.sendMessageAndCache(new TcpUpHeartbeat(manager.user.aid), false);
                }
            }
        }, "TcpConnection-heartbeat");
        heartbeat.setDaemon(true);
        heartbeat.start();
    }

    public void close() {
        closing = true;
        shutdown();
    }

    private synchronized void shutdown() {
        connected = false;
        if (heartbeat != null) {
            heartbeat.interrupt();
            heartbeat = null;
        }
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
