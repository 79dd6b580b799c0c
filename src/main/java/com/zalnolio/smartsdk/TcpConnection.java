package com.zalnolio.smartsdk;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.zalnolio.smartsdk.utils.DeviceInfo2;
import com.zalnolio.smartsdk.utils.Logger;
import com.zalnolio.smartsdk.utils.SdkLog;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;

/**
 * Base class for a TCP link. Writes go through a single HandlerThread in queue order, and
 * subclasses parse incoming frames in readPacket. State codes: 0 = connected, 1 = lost during use,
 * 2 = connect failed.
 */
public abstract class TcpConnection {

    protected Socket socket;
    protected DataOutputStream outputStream;
    protected DataInputStream inputStream;
    protected HandlerThread handlerThread;
    protected SendHandler handler;
    public boolean terminated = false;
    private final boolean autoReconnect = false;
    protected Logger logger = Logger.getInstance();

    abstract protected boolean readPacket(InputStream in) throws IOException;

    abstract protected void onConnectionStateChanged(int state);

    /**
     * Data is dropped without notice before connect succeeds or after close, because handler is
     * null then.
     */
    protected void sendData(byte[] data) {
        if (handler != null) {
            Message mesg = handler.obtainMessage();
            mesg.obj = data;
            mesg.sendToTarget();
        }
    }

    /**
     * Blocks until exactly len bytes are read. It throws at end of stream and never returns false.
     */
    protected boolean readFully(InputStream in, byte[] b, int len)
            throws IOException {
        int buffSize = len;
        synchronized (in) {
            int offset = 0;
            while (buffSize > 0) {
                int nread = in.read(b, offset, buffSize);
                if (nread == -1) {
                    throw new IOException(
                            "Socket connection is disconnected, return -1.");
                }
                buffSize -= nread;
                offset += nread;
            }
            return true;
        }
    }

    /**
     * Skips a frame of unknown type: a 4-byte length, then that many bytes. For example, length
     * 2500 reads two 1024-byte chunks and then 452 bytes. A length of zero or less consumes only
     * the 4 bytes.
     */
    protected void discardPacket(InputStream in) throws IOException {
        SdkLog.debug(this.toString() + ": handle unknown type");
        if (in != null) {
            byte[] lengthbuff = new byte[4];
            if (readFully(in, lengthbuff, 4)) {// read length

                DeviceInfo2 info = new DeviceInfo2();
                int length = info.readInt(lengthbuff, 0);
                if (length > 0) {
                    int ndivide = length / 1024;
                    int bufflength = length % 1024;
                    byte[] data = null;
                    for (int i = 0; i < ndivide; i++) {
                        // 按1024字节分块读取并丢弃
                        if (data == null) {
                            data = new byte[1024];
                        }
                        if (!readFully(in, data, 1024)) {
                            return;
                        }
                    }
                    if (bufflength > 0) {// 不足1024的情况
                        byte[] datas = new byte[bufflength];
                        // read bytes.
                        if (!readFully(in, datas, bufflength)) {
                            return;
                        }
                    }
                }
            }
        }
    }

    public void connect(String ip, int port) {
        DeviceInfo2 info = new DeviceInfo2();
        // Only IPv4 literals are accepted. Host names are rejected before any socket is opened.
        if (TextUtils.isEmpty(ip) || !info.isValidIpv4(ip)) {
            SdkLog.error("Ip address is invalid!");
            return;
        }
        SdkLog.debug("start connect task");
        terminated = false;
        new ConnectTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                ip, String.valueOf(port));
    }

    protected class SendHandler extends Handler {

        public SendHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Locking the connection keeps a write from overlapping with close() closing the
            // streams.
            synchronized (TcpConnection.this) {
                byte[] data = (byte[]) msg.obj;
                if (outputStream != null && data != null && data.length != 0) {
                    try {
                        // Checked again because close() may have cleared the stream while this
                        // message waited in the queue.
                        if (outputStream != null) {
                            outputStream.write(data);
                            outputStream.flush();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        SdkLog.error("send message exception. e = " + e.toString());
                        onConnectionStateChanged(1);
                    }
                }
            }
        }

    }

    /**
     * Setting terminated first lets receive() tell a deliberate close from a dropped link, so
     * close raises no state change.
     */
    public void close() {
        synchronized (this) {
            terminated = true;

            if (handlerThread != null) {
                handlerThread.quit();
                handlerThread = null;
            }
            handler = null;
            try {
                if (socket != null) {
                    socket.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            socket = null;
            outputStream = null;
            inputStream = null;
        }
    }

    public boolean isClosed() {
        return terminated;
    }

    /**
     * Keeps a copy of the stream so that, if a reconnect replaced it, an error on the old stream
     * is not reported as a loss of the new connection. The exception is always rethrown.
     */
    public void receive() throws IOException {
        if (inputStream != null) {
            DataInputStream nowInputStream = inputStream;
            try {
                readPacket(nowInputStream);
            } catch (IOException e) {
                e.printStackTrace();
                SdkLog.error("receiveCommand exception. e = " + e.toString());
                if (!isClosed() && inputStream == nowInputStream
                        && inputStream != null) {
                    onConnectionStateChanged(1);
                }
                throw e;
            }
        }
    }

    /**
     * Drops queued writes that are not yet sent.
     */
    public void clearPendingMessages() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }


    private class ConnectTask extends AsyncTask<String, Object, Void> {
        @Override
        protected Void doInBackground(String... params) {
            int length = params.length;
            String brokerIp = params[0];
            // Throws NumberFormatException if the port string is not numeric.
            int brokerPort = Integer.valueOf(params[1]);
            SdkLog.debug("length = " + length + ", borkerIp = " + brokerIp + ", brokerPort = " + brokerPort);

            final Socket newSocket = new Socket();
            socket = newSocket;
            InetSocketAddress inetSocketAddress = new InetSocketAddress(brokerIp, brokerPort);
            try {
                newSocket.setTcpNoDelay(true);
            } catch (SocketException e) {
                e.printStackTrace();
                SdkLog.error("" + e.getMessage());
            }
            DataOutputStream newOutputStream;
            DataInputStream newInputStream;
            try {
                // Times out after 5000 ms. Any failure reports state 2 and leaves the old send
                // thread in place.
                newSocket.connect(inetSocketAddress, 5000);
                newOutputStream = new DataOutputStream(newSocket.getOutputStream());
                newInputStream = new DataInputStream(newSocket.getInputStream());
            } catch (Exception e) {
                e.printStackTrace();
                SdkLog.error("IOException = " + e.getMessage());
                onConnectionStateChanged(2);
                return null;
            }
            synchronized (TcpConnection.this) {
                if (terminated) {
                    try {
                        newSocket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return null;
                }
                outputStream = newOutputStream;
                inputStream = newInputStream;
                terminated = false;
                // The send thread is created only if none exists, so reconnecting without close()
                // keeps the existing one.
                if (handlerThread == null) {
                    handlerThread = new HandlerThread("tcp_send_thread");
                    handlerThread.start();
                    handler = new SendHandler(handlerThread.getLooper());
                }
            }
            onConnectionStateChanged(0);
            SdkLog.debug(TcpConnection.this.toString() + ":connect Success!");
            return null;
        }
    }
}
