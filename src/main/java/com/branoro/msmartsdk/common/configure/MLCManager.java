/*
 * Broadcasts Wi‑Fi credentials for device setup by encoding them into the destination addresses of
 * small multicast UDP packets. startSendMulticast checks the SSID, the two-byte random code and
 * the Wi‑Fi connection. It then cancels any running sender, takes the multicast lock and submits a
 * SendPacketTask. stopSendMulticast cancels that task, which ends its loop and releases the lock.
 * The task fixes its byte buffers, lengths and CRCs in its constructor, then call() walks a
 * fifteen-step state machine that sends one packet per 10 ms sleep and starts again from step 0
 * until cancelled. crc4 checksums the segment list and crc16 the values that are sent.
 */
package com.branoro.msmartsdk.common.configure;

import android.text.TextUtils;

import com.branoro.msmartsdk.common.exception.Code;
import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.net.RequestCallback;
import com.branoro.msmartsdk.common.task.AsyncTaskCallback;
import com.branoro.msmartsdk.common.task.AsyncTaskHelper;
import com.branoro.msmartsdk.common.task.AsyncTaskResult;
import com.branoro.msmartsdk.common.task.AsyncTaskSession;
import com.branoro.msmartsdk.common.task.CallableTask;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class MLCManager implements IMLCManager {

    private static final String TAG = "MLCManager";

    private AsyncTaskHelper taskHelper = new AsyncTaskHelper(false);
    /**
     * Handle of the latest submitted task, which stopSendMulticast cancels through.
     */
    private AsyncTaskSession taskSession;

    @Override
    public void startSendMulticast(String ssid, String password, byte[] randomCode,
                                   RequestCallback<Void> callback) {
        Util.notNull(callback, "startSendMulticast callBack");
        // randomCode must hold exactly two bytes because the task reads randomCode[0] and [1]. An
        // empty SSID, a wrong code length or no Wi‑Fi connection goes to callback.onError and
        // nothing starts. The password may be null or empty.
        if (TextUtils.isEmpty(ssid) || randomCode == null || randomCode.length != 2) {
            LogUtils.e(TAG,"start send msc failed : "+ Code.getCodeMessage(
                    Code.ERROR_SEND_MSC_PARAMS_INVALID)
            );
            callback.onError(new MSmartError(Code.ERROR_SEND_MSC_PARAMS_INVALID));
        } else if (!WifiConnectivityManager.getInstance().isWifiConnected()) {
            LogUtils.e(TAG,"start send msc failed : "+ Code.getCodeMessage(
                    Code.ERROR_WIFI_IS_NOT_CONNECTED));
            callback.onError(new MSmartError(Code.ERROR_WIFI_IS_NOT_CONNECTED));
        } else {
            // Cancels a sender left running by an earlier call before taskSession is overwritten,
            // so the old task does not lose its handle.
            stopSendMulticast();
            // The lock is taken before the task starts; the shown release is in onTaskCancelled,
            // which stopSendMulticast reaches by cancelling.
            WifiConnectivityManager.getInstance().requestMulticastLock();
            taskSession = taskHelper.submitTask(
                    new SendPacketTask(ssid, password, randomCode),
                    new AsyncTaskCallback<Integer, Void>() {
                        @Override
                        public final void onComplete(Void result) {
                        }
                        @Override
                        public final void onTaskCancelled() {
                            super.onTaskCancelled();
                            LogUtils.w(TAG, " send mlc packet task is cancelled! ");
                            WifiConnectivityManager.getInstance().releaseMulticastLock();
                        }
                    });
        }
    }

    @Override
    public void stopSendMulticast() {
        LogUtils.i(TAG,"stop send multicast ");
        // Before the first start there is no session, so this call only logs.
        if (taskSession != null) {
            taskSession.cancelTask();
        }
    }


    /**
     * Task whose call() sends multicast packets in a loop until onCancel raises mCancelled or the
     * thread is interrupted. All encoded data is fixed in the constructor; only step, index and
     * the lazily created socket change while it runs.
     */
    final class SendPacketTask extends CallableTask<Integer, Void> {
        private MulticastSocket mSocket;
        private InetAddress mAddress;

        /**
         * Six BSSID octets of the connected access point, parsed from hex; steps 0–2 and 6–8 send
         * them.
         */
        private char[] bssidArr;

        private byte[] mSSIDBuffer;
        /**
         * Empty by default, so a null or empty password gives length 0, no password chunks in step
         * 4 and an all-zero CRC packet in step 5.
         */
        private byte[] mPasswordBuffer = new byte[]{};
        private int mSSIDLength;
        private int mPasswordLenght;

        private int[] mPasswordCRC = new int[]{};
        private int[] mSSIDCRC;

        /**
         * Counts two-byte chunks inside step 4 (password) and step 13 (SSID). Each of those steps
         * resets it to 0 when it finishes, and so does the default case.
         */
        private int index;
        /**
         * Chooses the next packet in call(). Each case advances it, and any value past 14 falls to
         * the default, which wraps it to 0.
         */
        private int step;
        private byte[] mRandomCode;

        private ArrayList<Byte> mPacketList;
        private int mListSize;
        /**
         * Written by onCancel and polled by the loop in call(); the atomic flag makes the write
         * visible to the thread running call().
         */
        private AtomicBoolean mCancelled = new AtomicBoolean(false);

        public SendPacketTask(String SSID, String password, byte[] randomCode) {
            // The password length, buffer and CRC all use the default charset bytes.
            if (!TextUtils.isEmpty(password)) {
                mPasswordBuffer = password.getBytes();
                mPasswordLenght = mPasswordBuffer.length;
                mPasswordCRC = crc16(password.getBytes(), password.getBytes().length);
            }
            try {
                mSSIDBuffer = SSID.getBytes("UTF-8");
                mSSIDLength = mSSIDBuffer.length;
                mSSIDCRC = crc16(SSID.getBytes("UTF-8"), SSID.getBytes().length);
            } catch (UnsupportedEncodingException e) {
                LogUtils.e(TAG,"create SendPacketTask failed : "+ e.toString()
                );
            }
            mRandomCode = randomCode;
            // buildPacketList reads the two lengths and mRandomCode, so it has to run after they
            // are assigned.
            buildPacketList();
            try {
                bssidArr = new char[6];
                String bssid = WifiConnectivityManager.getInstance().getConnectWifiInfo().getBSSID();
                if (TextUtils.isEmpty(bssid)) {
                    LogUtils.e(TAG, "SendPacketTask create failed ! bssid is null! please check the network!");
                    // With no BSSID this returns early. bssidArr stays all zero.
                    return;
                }
                // Expects six colon-separated hex fields. A field that fails to parse ends the
                // loop, and it and every later octet stay zero; 01:02:03:04:05:06 gives octets 1
                // to 6.
                String[] items = bssid.split(":");
                for (int i = 0; i < 6; i++) {
                    bssidArr[i] = (char) Integer.parseInt(items[i], 16);
                }
            } catch (NumberFormatException e) {
                LogUtils.e(TAG,"create SendPacketTask failed : "+ e.toString()
                );
            }
            LogUtils.i(
                    TAG,"SendPacketTask construct : mPasswordCRC :"
                            + mPasswordCRC + " | mSSIDCRC : " + mSSIDCRC + " | randomCode = " +
                            (int) randomCode[0] + (int) randomCode[1]
            );
        }

        /**
         * 构造广播列表
         */
        private void buildPacketList() {
            // The list is a 9-byte header followed by 9-byte segments: three marker bytes, a type
            // byte, four payload bytes and a checksum byte. Each payload byte is stored shifted
            // left with the low bit set, so an SSID length of 5 becomes (5 << 1) | 1 = 11. The
            // (byte) cast keeps only the low eight bits, so the top bit of each input is lost.
            mPacketList = new ArrayList<>();
            //数据开始标记
            mPacketList.add((byte) 0x6);
            mPacketList.add((byte) 0xe);
            mPacketList.add((byte) 0x1e);

            //数据类型，数据长度，跟随包数量
            mPacketList.add((byte) 0x04);

            mPacketList.add((byte) ((mSSIDLength << 1) | 0x1));
            mPacketList.add((byte) ((mPasswordLenght << 1) | 0x1));
            mPacketList.add((byte) ((mRandomCode[0] << 1) | 0x1));
            mPacketList.add((byte) ((mRandomCode[1] << 1) | 0x1));
            //添加CRC校验
            mPacketList.add((byte) (crc4(new byte[]{(byte) mSSIDLength, (byte) mPasswordLenght, mRandomCode[0], mRandomCode[1]}) << 4 | 0xc));

            //构造ssid数据段，长度固定为4
            ArrayList<ArrayList<Byte>> ssidDataSegmentList = new ArrayList<>();
            final boolean needAdd = (mSSIDLength % 4 != 0);
            // The segment count is the SSID length divided by 4 and rounded up. Lengths 5 and 8
            // both need two segments (5/4 + 1 and 8/4), and only a length that is not a multiple
            // of 4 gets its last segment padded.
            final int ssidSegmentSize =         //根据 ssid 的长度 构造 数据包 数量
                    (mSSIDLength / 4 == 0 | needAdd) ? mSSIDLength / 4 + 1 : mSSIDLength / 4;
            for (int i = 0; i < ssidSegmentSize; i++) {
                ArrayList<Byte> ssidSegment = new ArrayList<>();
                //数据开始标记
                ssidSegment.add((byte) 0x6);
                ssidSegment.add((byte) 0xe);
                ssidSegment.add((byte) 0x1e);
                byte[] ssidValue = new byte[4];
                // The high nibble holds the segment number plus one, so the first SSID segment's
                // type byte is 0x14 and the second's is 0x24.
                ssidSegment.add((byte) (((i + 1) << 4) | 4));
                for (int j = 0; j < 4; j++) {
                    //处理ssid最后一位数据
                    if (needAdd && i == ssidSegmentSize - 1) {
                        // Positions past the end go out as 0x1, a zero with the low bit set, and
                        // count as 0 in the checksum. For length 5 the last segment carries one
                        // real byte and three pads.
                        if (i * 4 + j >= mSSIDLength) {
                            ssidSegment.add((byte) 0x1);
                            ssidValue[j] = 0;
                        } else {
                            ssidSegment.add((byte) ((mSSIDBuffer[i * 4 + j] << 1) | 0x1));
                            ssidValue[j] = mSSIDBuffer[i * 4 + j];
                        }
                    } else {
                        ssidSegment.add((byte) ((mSSIDBuffer[i * 4 + j] << 1) | 0x1));
                        ssidValue[j] = mSSIDBuffer[i * 4 + j];
                    }
                }
                // The checksum covers the four raw bytes, not the shifted ones, and sits in the
                // high nibble above a fixed 0xc.
                ssidSegment.add((byte) ((crc4(ssidValue) << 4) | 0xc));

                ssidDataSegmentList.add(ssidSegment);
            }

            //构造password数据段，长度固定为4
            ArrayList<ArrayList<Byte>> passwordDataSegmentList = new ArrayList<>();
            // A zero-length password adds no segments, so only SSID segments follow the header.
            if (mPasswordLenght != 0) {
                final boolean needAdd2 = (mPasswordLenght % 4 != 0);
                int segmentSize =                             //根据 password 的长度 构造 数据包 数量
                        (mPasswordLenght / 4 == 0 | needAdd2) ? (mPasswordLenght / 4) + 1
                                : mPasswordLenght / 4;
                for (int i = 0; i < segmentSize; i++) {
                    ArrayList<Byte> passwordSegment = new ArrayList<>();
                    //数据开始标记
                    passwordSegment.add((byte) 0x6);
                    passwordSegment.add((byte) 0xe);
                    passwordSegment.add((byte) 0x1e);
                    byte[] passwordValue = new byte[4];
                    // Password segments are numbered from 0 with low nibble 8, so the first is
                    // 0x08 and the second 0x18. This differs from the SSID numbering.
                    passwordSegment.add((byte) ((i << 4) | 0x8));
                    for (int j = 0; j < 4; j++) {
                        //处理password最后一位数据
                        if (needAdd2 && i == segmentSize - 1) {
                            if (i * 4 + j >= mPasswordLenght) {
                                passwordSegment.add((byte) 0x1);
                                passwordValue[j] = 0;
                            } else {
                                passwordSegment.add((byte) ((mPasswordBuffer[i * 4 + j] << 1) | 0x1));
                                passwordValue[j] = mPasswordBuffer[i * 4 + j];
                            }
                        } else {
                            passwordSegment.add((byte) ((mPasswordBuffer[i * 4 + j] << 1) | 0x1));
                            passwordValue[j] = mPasswordBuffer[i * 4 + j];
                        }
                    }
                    passwordSegment.add((byte) ((crc4(passwordValue) << 4) | 0xc));
                    passwordDataSegmentList.add(passwordSegment);
                }
            }
            //将ssid包和password包做混合
            int ssid_size = ssidDataSegmentList.size();
            int password_size = passwordDataSegmentList.size();
            int max_size = ssid_size > password_size ? ssid_size : password_size;

            ArrayList<ArrayList<Byte>> mixedList = new ArrayList<>();
            // Places password segment i before SSID segment i. When one list is longer, its extra
            // segments follow alone: one password segment and two SSID segments give P0, S0, S1.
            for (int i = 0; i < max_size; i++) {
                if (i < passwordDataSegmentList.size()) {
                    mixedList.add(passwordDataSegmentList.get(i));
                }
                if (i < ssidDataSegmentList.size()) {
                    mixedList.add(ssidDataSegmentList.get(i));
                }
            }
            for (ArrayList<Byte> mixedSubItem : mixedList) {
                mPacketList.addAll(mixedSubItem);
            }

            mListSize = mPacketList.size();
            LogUtils.i(TAG, "init broadcast data list success : size = " + mListSize);
        }

        private void sendPacket(int octet2, int octet3, int octet4) {
            byte[] sendbytes = "a".getBytes();
            try {
                // Data rides in the last three octets of a 239.x.y.z group address. Each argument
                // is taken as its low eight bits, so signed bytes give valid octets.
                mAddress = InetAddress.getByName("239." + (octet2 & 0xff) + "." + (octet3 & 0xff)
                        + "." + (octet4 & 0xff));

                // The socket is bound to local port 1234, created on first use and reused for
                // every packet until closeSocket clears it.
                if (mSocket == null)
                    mSocket = new MulticastSocket(1234);
                DatagramPacket dgp = new DatagramPacket(sendbytes, sendbytes.length, mAddress, 5500);
                mSocket.send(dgp);
            } catch (UnknownHostException e) {
                // Any failure closes and clears the socket so the next call opens a fresh one. The
                // error is only logged and the loop goes on.
                closeSocket();
                LogUtils.e(TAG, "send multicast failed : " + e.toString());
            } catch (SocketException e) {
                closeSocket();
                LogUtils.e(TAG, "send multicast failed : " + e.toString());
            } catch (IOException e) {
                closeSocket();
                LogUtils.e(TAG, "send multicast failed : " + e.toString());
            }
        }

        private void closeSocket() {
            if (mSocket != null) {
                if (mSocket.isConnected()) {
                    mSocket.disconnect();
                }
                mSocket.close();
                // Clearing the field is what lets sendPacket create a new socket on its next call.
                mSocket = null;
            }
            LogUtils.d(TAG, "close multicast socket");
        }

        @Override
        public final AsyncTaskResult<Void> call() {
            try {
                // Each pass sends at most one packet, then sleeps 10 ms. A cycle sends the BSSID
                // (steps 0–2), the password length, the password chunks and the password CRC. It
                // then sends the BSSID again (6–8), the SSID length, a zero packet, the two
                // random-code bytes, the SSID chunks and the SSID CRC, and the default case
                // restarts it.
                while (!mCancelled.get()) {
                    switch (step) {
                        case 0:
                            sendPacket(8, bssidArr[1], bssidArr[0]);
                            step++;
                            break;
                        case 1:
                            sendPacket(9, bssidArr[3], bssidArr[2]);
                            step++;
                            break;
                        case 2:
                            sendPacket(10, bssidArr[5], bssidArr[4]);
                            step++;
                            break;
                        case 3:
                            // The length fills both data octets, so a 3-byte password goes to
                            // 239.0.3.3.
                            sendPacket(0, mPasswordLenght, mPasswordLenght);
                            step++;
                            break;
                        case 4:
                            if (mPasswordLenght != 0) {
                                if (mPasswordLenght % 2 == 1) {// 判断密码长度是否奇数
                                    if (index * 2 == mPasswordLenght - 1) {
                                        sendPacket(index + 0x20, 0, mPasswordBuffer[index * 2]);
                                        step++;
                                        index = 0;

                                    } else {
                                        sendPacket(index + 0x20, mPasswordBuffer[index * 2 + 1], mPasswordBuffer[index * 2]);
                                        index++;
                                    }
                                } else {
                                    // With an even length, the pass after the last pair sends
                                    // nothing: it only sleeps before step 5.
                                    if (index * 2 == mPasswordLenght) {
                                        step++;
                                        index = 0;
                                    } else {
                                        sendPacket(index + 0x20, mPasswordBuffer[index * 2 + 1], mPasswordBuffer[index * 2]);
                                        index++;
                                    }
                                }
                            } else {
                                step++;
                            }
                            break;
                        case 5:
                            // mPasswordCRC is still the empty default when there is no password,
                            // so zeros go out instead. Otherwise the high byte goes in the third
                            // octet and the low byte in the fourth.
                            if (mPasswordCRC.length > 1) {
                                sendPacket(0x60, mPasswordCRC[1], mPasswordCRC[0]);
                            } else {
                                sendPacket(0x60, 0x00, 0x00);
                            }
                            step++;
                            break;
                        case 6:
                            sendPacket(8, bssidArr[1], bssidArr[0]);
                            step++;
                            break;
                        case 7:
                            sendPacket(9, bssidArr[3], bssidArr[2]);
                            step++;
                            break;
                        case 8:
                            sendPacket(10, bssidArr[5], bssidArr[4]);
                            step++;
                            break;
                        case 9:
                            sendPacket(0x10, mSSIDLength, mSSIDLength);
                            step++;
                            break;
                        case 10:
                            sendPacket(0x11, 0, 0);
                            step++;
                            break;
                        case 11:
                            // Each random-code byte fills both octets, as the lengths do; a
                            // negative byte becomes its unsigned value inside sendPacket.
                            sendPacket(0x12, mRandomCode[0], mRandomCode[0]);
                            step++;
                            break;
                        case 12:
                            sendPacket(0x13, mRandomCode[1], mRandomCode[1]);
                            step++;
                            break;
                        case 13:
                            // SSID chunks mirror the password ones at 0x40 + index. With a 5-byte
                            // SSID, index 0 and 1 send pairs and index 2 sends the last byte with
                            // a zero filler.
                            if (mSSIDLength != 0) {// 判断ssid长度是否不为0
                                if (mSSIDLength % 2 == 1) {// 判断ssid长度是否奇数
                                    if ((index) * 2 == mSSIDLength - 1) {
                                        sendPacket(index + 0x40, 0, mSSIDBuffer[index * 2]);
                                        step++;
                                        index = 0;

                                    } else {
                                        if ((index) * 2 == mSSIDLength) {
                                            step++;
                                            index = 0;
                                        } else {
                                            sendPacket(index + 0x40, mSSIDBuffer[index * 2 + 1], mSSIDBuffer[index * 2]);
                                            index++;
                                        }
                                    }
                                } else {
                                    if (index * 2 == mSSIDLength) {
                                        step++;
                                        index = 0;
                                    } else {
                                        sendPacket(index + 0x40, mSSIDBuffer[index * 2 + 1], mSSIDBuffer[index * 2]);
                                        index++;
                                    }
                                }
                            } else {
                                step++;
                                break;
                            }
                            break;
                        case 14:
                            // mSSIDCRC comes from crc16 over the UTF-8 bytes and is ordered high
                            // byte then low, as for the password.
                            sendPacket(0x70, mSSIDCRC[1], mSSIDCRC[0]);
                            step++;
                            break;
                        default:
                            // Wrapping to step 0 spends one pass without sending, then the whole
                            // sequence is broadcast again until cancelled.
                            step = 0;
                            index = 0;
                            break;
                    }
                    Thread.sleep(10);
                }
            } catch (InterruptedException e) {
            }
            // Reached after cancellation or after an interrupt during the sleep; either way the
            // socket is closed and the task reports success.
            closeSocket();
            return getSuccessTaskResult(null, null);
        }

        /**
         * 停止发送循环
         */
        @Override
        protected final void onCancel() {
            super.onCancel();
            // Only raises the flag. The loop sees it after its current packet and sleep, so one
            // more packet can still go out.
            mCancelled.set(true);
        }

    }

    /**
     * 计算4字节数据的CRC4校验和
     */
    static byte crc4(byte[] data) {
        // Shifts each of exactly four bytes in low bit first and XORs in 0x8C whenever a one drops
        // out. The register never exceeds eight bits, and its high nibble is returned, so data
        // must hold at least four bytes.
        int crc = 0x0000;
        int polynomial = 0x8C;
        for (int index = 0; index < 4; index++) {
            crc ^= 0xff & data[index];
            for (int bit = 0; bit < 8; bit++) {
                if ((crc & 0x01) != 0) {
                    crc = (crc >> 1) ^ polynomial;
                } else {
                    crc = crc >> 1;
                }
            }
        }
        return (byte) (((crc >> 4) & 0x0F));
    }

    /**
     * 计算ssid和passworld的CRC16校验和
     */
    static int[] crc16(byte[] data, int size) {
        // Feeds the first size bytes high bit first into a 16-bit register with polynomial 0x1021.
        // A negative byte sign-extends, and shifts push bits above bit 15, but those never reach
        // the low 16 bits or the bit-15 test, so masking once at the end is enough.
        int crc = 0x0000;
        int polynomial = 0x1021;
        int check = 0;
        for (int index = 0; index < size; index++) {
            check = data[index];
            crc ^= (check << 8);
            for (int bit = 0; bit < 8; bit++) {
                if ((crc & 0x8000) != 0) {
                    crc = (crc << 1) ^ polynomial;
                } else {
                    crc = crc << 1;
                }
            }
        }
        crc = crc & 0xffff;
        // Index 0 is the low byte and index 1 the high byte; call() sends them as third octet =
        // high and fourth octet = low.
        return new int[]{crc & 0xff, (crc >> 8) & 0xff};
    }

}
