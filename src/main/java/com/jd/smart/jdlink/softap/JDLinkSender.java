package com.jd.smart.jdlink.softap;

import android.os.Handler;
import android.os.Looper;

import com.jd.smart.jdlink.JDLinkSoftAp;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

/**
 * Sends the soft-AP frames to the device over UDP (port 4320) off the main thread and reports on
 * the main thread: notifyConnected hands the hello frame to the callback's sendData, send packs
 * the home network and waits for the device's answer.
 */
public class JDLinkSender {
    public static final int PORT = 4320;
    private static final int TRIES = 3;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public interface SoftApCallback {
        void sendData(byte[] data);

        void onResult(boolean success);
    }

    public static void notifyConnected(final SoftApCallback callback, final JDLinkSoftAp softAp) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.sendData(softAp.hello());
            }
        });
    }

    public static void send(final SoftApCallback callback, final byte[] data, final String deviceIp,
                            final String[] network, final JDLinkSoftAp softAp) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean ok = exchange(softAp.pack(data, network[0], network[1]), deviceIp, softAp);
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(ok);
                    }
                });
            }
        }, "softap-send").start();
    }

    static boolean exchange(byte[] frame, String deviceIp, JDLinkSoftAp softAp) {
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setSoTimeout(2000);
            InetAddress device = InetAddress.getByName(deviceIp);
            byte[] buf = new byte[1024];
            for (int i = 0; i < TRIES; i++) {
                socket.send(new DatagramPacket(frame, frame.length, device, PORT));
                DatagramPacket in = new DatagramPacket(buf, buf.length);
                try {
                    socket.receive(in);
                    return softAp.isAccepted(in.getData(), in.getLength());
                } catch (SocketTimeoutException e) {
                    // sent again
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }
}
