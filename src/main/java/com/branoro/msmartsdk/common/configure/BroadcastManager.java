package com.branoro.msmartsdk.common.configure;

import com.branoro.msmartsdk.common.datas.DataMessageAppliances;
import com.branoro.msmartsdk.common.datas.IDataHeaderAppliances;
import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.net.RequestCallback;
import com.branoro.msmartsdk.common.utils.BroadcastFilter;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.MessageManager;
import com.branoro.msmartsdk.common.utils.Util;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Finds the vendor's devices on the LAN: while scanning, every period it broadcasts a LAN
 * discovery request (0x5A5A frame, message type 0x007A) to UDP port 6445 of each interface's
 * broadcast address (the address itself on loopback), passes each answer (0x807A) to the
 * observers as it arrives, and at the end of the period hands the period observers the list.
 */
public class BroadcastManager {
    public static final int DEVICE_PORT = 6445;
    static final int PERIOD_MS = 2000;
    private static final String TAG = "BroadcastManager";
    private static final BroadcastManager instance = new BroadcastManager();

    private final BroadcastObserverManager observers = new BroadcastObserverManager();
    private volatile Thread scanThread;

    public static BroadcastManager getInstance() {
        return instance;
    }

    /** The listener gets the devices of each period, up to cycle times. */
    public void registerListenerByPeriod(int cycle, RequestCallback callback, BroadcastFilter filter) {
        observers.addObserver(new PeriodBroadcastObserver(cycle, callback, filter));
    }

    public void unregisterListener(RequestCallback callback) {
        observers.deleteObserver(callback);
    }

    public synchronized void startScan() {
        if (scanThread != null) {
            return;
        }
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                scanLoop();
            }
        }, "msmart-broadcast");
        t.setDaemon(true);
        scanThread = t;
        t.start();
    }

    public synchronized void stopScan() {
        Thread t = scanThread;
        scanThread = null;
        if (t != null) {
            t.interrupt();
        }
    }

    private void scanLoop() {
        Thread self = Thread.currentThread();
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setBroadcast(true);
            byte[] request = discoveryRequest();
            byte[] buf = new byte[2048];
            while (scanThread == self) {
                observers.startCollect();
                for (InetAddress target : broadcastTargets()) {
                    try {
                        socket.send(new DatagramPacket(request, request.length, target, DEVICE_PORT));
                    } catch (java.io.IOException e) {
                        // an interface that cannot send is skipped
                    }
                }
                long end = System.currentTimeMillis() + PERIOD_MS;
                while (scanThread == self) {
                    long left = end - System.currentTimeMillis();
                    if (left <= 0) break;
                    socket.setSoTimeout((int) left);
                    DatagramPacket in = new DatagramPacket(buf, buf.length);
                    try {
                        socket.receive(in);
                    } catch (SocketTimeoutException e) {
                        break;
                    }
                    byte[] data = new byte[in.getLength()];
                    System.arraycopy(in.getData(), 0, data, 0, data.length);
                    try {
                        observers.updateSingleData(data);
                    } catch (RuntimeException e) {
                        LogUtils.e(TAG, "not a device answer: " + e);
                    }
                }
                if (scanThread == self) {
                    observers.stopCollect();
                }
            }
        } catch (Exception e) {
            synchronized (this) {
                if (scanThread == self) {
                    scanThread = null;
                }
            }
            LogUtils.e(TAG, "scan failed: " + e);
            observers.onError(new MSmartError(4015, String.valueOf(e.getMessage())));
        }
    }

    static byte[] discoveryRequest() {
        DataMessageAppliances message = new DataMessageAppliances((byte) 0xFF, Util.DEFAULT_DEVICE_ID,
                IDataHeaderAppliances.MESSAGE_TYPE_LAN_BROADCAST);
        message.setDataBody(new com.branoro.msmartsdk.common.datas.DataBodyNetAppliances());
        return new MessageManager().toBytes(message, true);
    }

    static List<InetAddress> broadcastTargets() throws java.net.SocketException {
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
}
