/*
 * TCP client channel, tagged with a serial number for logs and listener calls. It connects with up
 * to five attempts, rebuilds framed messages from the byte stream, and closes the connection after
 * repeated read timeouts or an unanswered heartbeat. The framing code treats
 * MessageManager.GetMessageHeader as the offset of a message start in a buffer (0 at the front,
 * negative when there is none) and GetMessageLength as the total length declared by the message at
 * the front. Partial messages carry over between reads in pendingBuffer and pendingOffset. The
 * listener hears onConnected after a successful init and onDisconnected after every uninit.
 */
package com.branoro.msmartsdk.common.net.socket;

import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.MessageManager;
import com.branoro.msmartsdk.common.utils.Util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * TCP信道。它负责处理TCP数据的传入传出。
 */

public class ChannelTcp extends ChannelBio {

    private final String serialNumber;

    private OnChannelTcpListener listener;

    Socket socket;

    /**
     * The number of sends since the last successful read, used by the idle check in send.
     */
    int sendCount = 0;

    /**
     * The time of the first send since the last successful read, or 0 if there has been none.
     */
    long firstSendTime = 0;

    /**
     * The number of consecutive read timeouts since the last successful read.
     */
    int soTimeoutCount;

    /**
     * A 512-byte carry-over buffer for a message split across reads. pendingOffset counts the
     * valid bytes in it.
     */
    byte[] pendingBuffer;

    int pendingOffset;

    public ChannelTcp() {
        serialNumber = "";
    }

    public ChannelTcp(String sn, OnChannelTcpListener listener) {
        this.serialNumber = sn;
        this.listener = listener;
    }

    /**
     * Returns the receiver's own result, -1 when no receiver is set, or 1 when the receiver
     * throws. A receiver exception is handled here, so it never closes the connection.
     */
    private int dispatchReceived(byte[] data) {
        int ret;
        try {
            if (mReceiver != null) {
                ret = mReceiver.onReceive(data);
            } else {
                ret = -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e("ChannelTcp", "onReceive exception :" + e);
            ret = 1;
        }
        return ret;
    }

    /**
     * Results are 0 on connect, 3 for an unknown host, 91 for an I/O error and 90 for any other
     * error. Each attempt clears the framing state and counters and connects with a 3-second
     * timeout. After five failures, the code from the last failure is returned.
     */
    @Override
    public int init(String ip, int port) {
        super.init(ip, port);
        int ret = -1;
        LogUtils.d("ChannelTcp", "init ip:" + ip + " | sn = " + serialNumber);
        int i = 0;
        boolean failed = false;
        while (i < 5) {
            try {
                pendingBuffer = null;
                pendingOffset = 0;
                soTimeoutCount = 0;
                sendCount = 0;
                firstSendTime = 0;
                socket = new Socket();
                if (socket != null) {
                    InetSocketAddress sockaddr = new InetSocketAddress(ip, port);
                    socket.connect(sockaddr, 3000);
                } else {
                    if (!Util.ping(ip, 1)) {
                        throw new Exception("check host fail " + ip);
                    }
                    socket = new Socket(ip, port);
                }
                socket.setKeepAlive(true);
                // This 10-second read timeout is what makes receive throw SocketTimeoutException;
                // receive's own timeout argument is not applied to the socket.
                socket.setSoTimeout(10000);
                ret = 0;
                failed = false;
                break;
            } catch (UnknownHostException e) {
                e.printStackTrace();
                LogUtils.e("ChannelTcp", "init exception :" + e);
                failed = true;
                ret = 3;
            } catch (IOException e) {
                e.printStackTrace();
                LogUtils.e("ChannelTcp", "init exception :" + e);
                failed = true;
                ret = 91;
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.e("ChannelTcp", "init exception :" + e);
                failed = true;
                ret = 90;
            }
            i++;
        }
        // Because a success breaks out of the loop, failed reflects only the last attempt.
        if (failed) {
            uninit();
        } else {
            if (listener != null) listener.onConnected(serialNumber, mHost, mPort);
        }
        return ret;
    }

    @Override
    public boolean isOk() {
        return this.socket != null && !socket.isClosed() && socket.isBound() && socket.isConnected();
    }

    @Override
    public int receive(int timeout) {
        int ret = 0;
        boolean needUninit = false;
        try {
            if (isOk()) {
                InputStream is = socket.getInputStream();
                // Each read takes at most 256 bytes, so a longer message always arrives in parts
                // and is rebuilt through pendingBuffer.
                byte[] data = new byte[256];
                int len = is.read(data);
                if (len > 0) {
                    int msgLen, offset1;
                    int i = 0;
                    // Each pass either hands on a message and moves the rest to the front of data,
                    // drops leading bytes, or stores a partial message and breaks. len always
                    // counts the unconsumed bytes at the front of data.
                    while (i < len || len > 0) {
                        offset1 = MessageManager.GetMessageHeader(data);
                        if (offset1 == 0) {
                            // For example, a 30-byte read that declares length 30 is handed on
                            // whole. If it declares 12, the first 12 bytes are handed on and the
                            // other 18 are moved to the front for the next pass.
                            if (MessageManager.GetMessageLength(data) == len) {
                                byte[] data2 = new byte[len];
                                System.arraycopy(data, 0, data2, 0, data2.length);
                                dispatchReceived(data2);
                                pendingOffset = 0;
                                pendingBuffer = null;
                                break;
                            }
                            if (MessageManager.GetMessageLength(data) < len) {
                                msgLen = MessageManager.GetMessageLength(data);
                                if (msgLen <= 0) {
                                    pendingOffset = 0;
                                    pendingBuffer = null;
                                    break;
                                }
                                byte[] data2 = new byte[msgLen];
                                System.arraycopy(data, 0, data2, 0, data2.length);
                                dispatchReceived(data2);

                                len -= msgLen;
                                System.arraycopy(data, msgLen, data, 0, len);

                                pendingOffset = 0;
                                pendingBuffer = null;
                            } else {
                                LogUtils.w("ChannelTcp", "TCP receive not end:" + Util.bytesToHexString(pendingBuffer) + ",mOffset"
                                        + pendingOffset + ",length256" + Util.bytesToHexString(data));
                                if (pendingBuffer == null) {
                                    pendingBuffer = new byte[512];
                                }
                                System.arraycopy(data, 0, pendingBuffer, 0, len);
                                pendingOffset = len;
                                break;
                            }
                        } else {
                            LogUtils.w("ChannelTcp", "TCP receive not begin:" + Util.bytesToHexString(pendingBuffer) + ",mOffset"
                                    + pendingOffset + ",length256" + Util.bytesToHexString(data));
                            // Bytes up to the next header, or all of them if there is no header,
                            // continue the pending message. For example, with 10 of 24 bytes
                            // pending and a 20-byte read whose header is at offset 14, 14 bytes
                            // are appended, which fills the 24. That message is handed on and the
                            // remaining 6 bytes are processed next.
                            if (pendingBuffer != null) {
                                int count = offset1 < 0 ? len : offset1;
                                // Data that would run past the read or the 512-byte buffer makes
                                // the code drop the partial message and stop processing this read.
                                if (count > len || pendingOffset < 0 || pendingOffset + count > pendingBuffer.length) {
                                    pendingOffset = 0;
                                    pendingBuffer = null;
                                    break;
                                }
                                if (offset1 < 0) {
                                    System.arraycopy(data, 0, pendingBuffer, pendingOffset, len);
                                    pendingOffset += len;
                                    len = 0;
                                } else {
                                    System.arraycopy(data, 0, pendingBuffer, pendingOffset, offset1);
                                    pendingOffset += offset1;
                                    len -= offset1;
                                    System.arraycopy(data, offset1, data, 0, len);
                                }

                                msgLen = MessageManager.GetMessageLength(pendingBuffer);
                                if (msgLen <= 0 || msgLen > pendingBuffer.length) {
                                    pendingOffset = 0;
                                    pendingBuffer = null;
                                    break;
                                }
                                // The message is still incomplete, so the remaining data is taken
                                // up to its length; if it is still short, it waits for the next read.
                                if (msgLen > pendingOffset) {
                                    int more = Math.min(len, msgLen - pendingOffset);
                                    System.arraycopy(data, 0, pendingBuffer, pendingOffset, more);
                                    pendingOffset += more;
                                    len -= more;
                                    System.arraycopy(data, more, data, 0, len);
                                    if (msgLen > pendingOffset) {
                                        break;
                                    }
                                }

                                byte[] data2 = new byte[msgLen];
                                System.arraycopy(pendingBuffer, 0, data2, 0, data2.length);
                                dispatchReceived(data2);
                                LogUtils.i("ChannelTcp", "receive data:" + Util.bytesToHexString(data2));
                                // Leftover bytes after the handed-on message move to the front of
                                // the buffer, and the buffer is released once it is empty.
                                System.arraycopy(pendingBuffer, msgLen, pendingBuffer, 0, pendingBuffer.length - msgLen);
                                pendingOffset -= msgLen;
                                if (pendingOffset == 0) {
                                    pendingBuffer = null;
                                }
                            } else {
                                // With nothing pending, bytes before a header cannot belong to any
                                // message, so they are skipped.
                                if (offset1 > 0) {
                                    if (offset1 > len) {
                                        break;
                                    }
                                    len -= offset1;
                                    System.arraycopy(data, offset1, data, 0, len);
                                } else {
                                    // Headerless data shorter than 2 bytes is kept as pending, so
                                    // the next read is appended after it. Longer headerless data
                                    // is dropped.
                                    if (len < 2) {
                                        pendingBuffer = new byte[512];
                                        pendingOffset = len;
                                        System.arraycopy(data, 0, pendingBuffer, 0, len);
                                    }

                                    break;
                                }
                            }
                        }
                        i += len;
                    }

                    // Any data read counts as the peer being alive, so it resets the timeout count
                    // and the idle counters in send.
                    soTimeoutCount = 0;
                    sendCount = 0;
                    firstSendTime = 0;
                    ret = 0;
                } else {
                    // A read of -1 means the peer closed the stream, so the channel is closed.
                    LogUtils.e("ChannelTcp", "receive <= 0 Length:" + len + socket + this);
                    needUninit = true;
                }
            }
        } catch (SocketTimeoutException e) {
            LogUtils.e("ChannelTcp", "receive SocketTimeoutException | mSoTimeoutCount =" + soTimeoutCount
                    + " | ip = " + mHost + " | sn = " + serialNumber);
            // 第一次和第二次超时，不释放连接
            soTimeoutCount++;
            if (soTimeoutCount > 2) {
                needUninit = true;
                soTimeoutCount = 0;
            }
            // A timeout returns 91 even on the first and second times, when the connection is
            // kept.
            ret = 91;

        } catch (IOException e) {
            e.printStackTrace();
            needUninit = true;
            LogUtils.e("ChannelTcp", "receive exception :" + e + " ip = " + mHost + " | sn = " + serialNumber);
            ret = 91;
        } catch (Exception e) {
            e.printStackTrace();
            needUninit = true;
            LogUtils.e("ChannelTcp", "receive exception :" + e + " ip = " + mHost + " | sn = " + serialNumber);
            ret = 90;
        }
        // Closing happens outside the catch blocks, so every error path also notifies the listener
        // through uninit.
        if (needUninit) {
            uninit();
        }
        return ret;
    }

    @Override
    public int send(byte[] data) {
        int ret;
        boolean needUninit = false;
        try {
            if (isOk()) {
                OutputStream os = socket.getOutputStream();
                os.write(data);
                os.flush();
                if (firstSendTime == 0) {
                    firstSendTime = System.currentTimeMillis();
                }
                // Suppose sends happen at 0, 10, 20 and 30 s; they see an old sendCount of 0 to 3.
                // A fifth send at 31 s sees 4 with a span of 31000 ms, so the connection closes
                // after the write, unless a read in between has reset the counters.
                long span = System.currentTimeMillis() - firstSendTime;
                if (sendCount++ > 3 && span > 30 * 1000) {// 当空闲三次以上，空闲时间超过30秒，就关闭tcp链接
                    LogUtils.d("ChannelTcp", "send beat timeout uninit :" + this);
                    uninit();
                } else {
                    LogUtils.d("ChannelTcp", "send beat timing mSendCount:" + sendCount + ",span:" + span
                            + this);
                }

                // The result is 0 even when the idle check has just closed the connection, because
                // the write itself succeeded.
                ret = 0;
            } else {
                LogUtils.d("ChannelTcp", "send not ok mSocket:" + socket + this);
                // If the socket is not connected, send returns 90 without calling uninit, so the
                // listener is not notified from this path.
                ret = 90;
            }
        } catch (IOException e) {
            e.printStackTrace();
            needUninit = true;
            LogUtils.e("ChannelTcp", "send exception :" + e);
            ret = 91;
        } catch (Exception e) {
            e.printStackTrace();
            needUninit = true;
            LogUtils.e("ChannelTcp", "send exception :" + e);
            ret = 56;
        }
        if (needUninit) {
            uninit();
        }
        return ret;
    }

    @Override
    public String toString() {
        return new StringBuffer().append("ChannelTcp<").append("mSocket:").append(socket).append(super.toString()).append(
            '>').toString();
    }

    @Override
    public int uninit() {
        super.uninit();
        int ret;
        LogUtils.d("ChannelTcp", "uninit ip = " + mHost + " | sn = " + serialNumber);
        boolean failed = false;
        try {
            // The framing state and counters are cleared even when there is no socket, so the next
            // init starts fresh.
            pendingBuffer = null;
            pendingOffset = 0;
            soTimeoutCount = 0;
            sendCount = 0;
            firstSendTime = 0;

            if (socket != null) {
                socket.close();
                socket = null;
            }

            ret = 0;
        } catch (IOException e) {
            e.printStackTrace();
            failed = true;
            LogUtils.e("ChannelTcp", "uninit exception :" + e);
            ret = 91;
        } catch (Exception e) {
            e.printStackTrace();
            failed = true;
            LogUtils.e("ChannelTcp", "uninit exception :" + e);
            ret = 90;
        }
        if (failed) {
            // If close throws, the socket reference is still dropped, so isOk reports false
            // afterwards.
            socket = null;
        }

        // onDisconnected fires on every call to uninit. That includes init's failure path, the
        // closures from receive and send, the first half of reinit, and calls made when no socket
        // was open.
        if (listener != null) {
            listener.onDisconnected(serialNumber, mHost, mPort);
        }

        return ret;
    }
}
