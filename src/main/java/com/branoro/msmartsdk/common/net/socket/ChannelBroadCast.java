/*
 * UDP channel on a single DatagramSocket. The socket is bound to a given local port, or to a
 * system-chosen one, and each payload is sent as a datagram to the stored host and port. receive
 * reads one datagram with a timeout given per call. It passes the datagram on only when it is
 * exactly one whole message that starts at offset 0. Results are 0 for success and 1 otherwise.
 */
package com.branoro.msmartsdk.common.net.socket;

import com.branoro.msmartsdk.common.utils.MessageManager;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

/**
 * UDP信道。它负责处理UDP数据的传入传出。
 */
public class ChannelBroadCast extends ChannelBio {
    private final String tag = "ChannelBroadCast";

    private DatagramSocket mDatagramSocket;

    /**
     * A null value lets the system choose the local port.
     */
    private Integer mLocalPort = null;

    private DatagramPacket mDatagramPacket;

    public ChannelBroadCast() {

    }

    public ChannelBroadCast(int localPort) {
        this.mLocalPort = new Integer(localPort);
    }

    @Override
    public int init(String host, int port) {
        super.init(host, port);
        int ret = 1;
        try {
            // An existing socket is reused on repeated init. Because uninit sets the socket to
            // null, reinit creates a new one.
            if (mDatagramSocket == null) {
                if (mLocalPort != null) {
                    mDatagramSocket = new DatagramSocket(mLocalPort.intValue());
                } else {
                    mDatagramSocket = new DatagramSocket();
                }
                mDatagramSocket.setReuseAddress(true);
            }
            ret = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public boolean isOk() {
        return mDatagramSocket != null && !mDatagramSocket.isClosed() ? true : false;
    }

    @Override
    public int receive(int soTimeout) {
        int ret = 1;
        try {
            if (isOk()) {
                // DatagramPacket truncates any datagram longer than 1024 bytes. The length check
                // below then rejects it.
                byte[] data = new byte[1024];
                DatagramPacket packet = new DatagramPacket(data, data.length);
                mDatagramSocket.setSoTimeout(soTimeout);
                mDatagramSocket.receive(packet);
                mDatagramPacket = packet;
                byte[] packetData = new byte[packet.getLength()];
                System.arraycopy(data, 0, packetData, 0, packetData.length);
                // A 40-byte datagram whose header is at 0 and whose declared length is 40 is
                // delivered. If the declared length is 48, the datagram is dropped and receive
                // returns 1.
                if (mReceiver == null || packetData.length <= 0
                        || MessageManager.GetMessageHeader(packetData) != 0
                        || MessageManager.GetMessageLength(packetData) != packetData.length) {
                    ret = 1;
                } else {
                    mReceiver.onReceive(packetData);
                    ret = 0;
                }
            }
        } catch (SocketTimeoutException e) {
            // Do nothing
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public int send(byte[] data) {
        int ret = 1;
        try {
            if (data != null && isOk()) {
                // The host name is resolved again on every send.
                DatagramPacket dp = new DatagramPacket(data, data.length, InetAddress.getByName(mHost),
                        mPort);
                mDatagramSocket.send(dp);
                ret = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public int uninit() {
        super.uninit();
        int ret = 1;
        if (mDatagramSocket != null) {
            try {
                if (mDatagramSocket.isConnected()) {
                    mDatagramSocket.disconnect();
                }
                mDatagramSocket.close();
                // The socket is set to null so that the next init opens a new socket.
                mDatagramSocket = null;
                ret = 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }
}
