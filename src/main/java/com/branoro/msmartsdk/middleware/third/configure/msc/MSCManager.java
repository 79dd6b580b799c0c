/*
 * Broadcasts a Wi-Fi network's SSID and password, plus the BSSID of the access point the phone is
 * connected to, by encoding them into the destination addresses of one-byte UDP multicast packets
 * in the 226.x.x.x range. MSCManager validates the caller's parameters, cancels any running
 * broadcast and hands a SendMSCTask to an InternalClient. The task's handle takes the multicast
 * lock on start and releases it on cancel or failure. SendMSCTask precomputes CRC-16 checksums,
 * the password bytes (AES-encrypted when a sign key is given), the SSID bytes and the BSSID. It
 * then loops through a fixed state cycle, sending one group of packets per turn until the request
 * is cancelled, and closes its socket when the loop ends.
 */
package com.branoro.msmartsdk.middleware.third.configure.msc;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.branoro.msmartsdk.common.configure.InternalAsyncHandle;
import com.branoro.msmartsdk.common.configure.InternalClient;
import com.branoro.msmartsdk.common.configure.InternalHandleInterface;
import com.branoro.msmartsdk.common.configure.InternalRequest;
import com.branoro.msmartsdk.common.configure.WifiConnectivityManager;
import com.branoro.msmartsdk.common.exception.Code;
import com.branoro.msmartsdk.common.exception.MSmartError;
import com.branoro.msmartsdk.common.net.RequestCallback;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.openapi.MSmartSDK;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * Every operation runs through the single InternalClient, so cancelling all of its requests is how
 * a running broadcast is stopped.
 */
public class MSCManager implements IMSCManager {

    private static final String TAG = "MSCManager";
    /**
     * Read once when the manager is built, so MSmartSDK must already be initialised; before
     * initSDKWithAppID the SDK's context is still null.
     */
    private Context context = MSmartSDK.getInstance().getAppContext();
    private InternalClient client = new InternalClient(true);

    /**
     * Encrypts the raw bytes with AES in ECB mode with PKCS5 padding, using the key bytes as
     * given; a 16-byte key, as startSendMulticast requires, means AES-128.
     */
    private static byte[] aesEncrypt(byte[] bytKey, byte[] bytRaw) {
        byte[] bytEncrypted = null;
        try {
            SecretKeySpec skeySpec = null;
            // PKCS5 padding always adds between 1 and 16 bytes, so the output is the next multiple
            // of 16 above the input length: a 5-byte password becomes 16 bytes, and a 16-byte one
            // becomes 32.
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            skeySpec = new SecretKeySpec(bytKey, "AES");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            bytEncrypted = cipher.doFinal(bytRaw);
            return bytEncrypted;
        } catch (NoSuchAlgorithmException e) {
            LogUtils.e(TAG, e.toString());
        } catch (NoSuchPaddingException e) {
            LogUtils.e(TAG, e.toString());
        } catch (InvalidKeyException e) {
            LogUtils.e(TAG, e.toString());
        } catch (IllegalBlockSizeException e) {
            LogUtils.e(TAG, e.toString());
        } catch (IllegalStateException e) {
            LogUtils.e(TAG, e.toString());
        } catch (BadPaddingException e) {
            LogUtils.e(TAG, e.toString());
        }
        // Reached only after one of the caught exceptions, so the result is null in that case.
        return bytEncrypted;
    }

    /**
     * Cancels whatever the client is running and reports success at once, with a null result.
     */
    @Override
    public void reset(RequestCallback<Void> callBack) {
        client.cancelAllRequests();
        Util.callOnSuccess(callBack, null);
        LogUtils.i(TAG, "reset success");
    }

    /**
     * The caller's callback is only told about parameter errors and send failures; start, success
     * and cancel are only logged.
     */
    @Override
    public void startSendMulticast(final String ssid, final String password, final String uapSign, final RequestCallback<Void> callBack) {
        Util.notNull(callBack, "startSendMulticast callBack");
        /** check params**/
        boolean paramError = false;
        // An empty or null SSID and a null password are rejected, while an empty password is
        // allowed and is sent with length 0.
        paramError = TextUtils.isEmpty(ssid) || password == null ? true : paramError;
        // The sign key must be empty, meaning no encryption, or exactly 16 bytes in the default
        // charset, which is the AES-128 key size used by aesEncrypt.
        if (!paramError && uapSign.getBytes().length !=16 &&  uapSign.length()!=0){
            paramError = true;
        }
        if (paramError) {
            LogUtils.e(TAG, "start send msc failed : " + Code.getCodeMessage(Code.ERROR_SEND_MSC_PARAMS_INVALID));
            callBack.onError(new MSmartError(Code.ERROR_SEND_MSC_PARAMS_INVALID));
            return;
        }

        // Cancels any broadcast still running, so only the new task sends packets.
        stopSendMulticast();

        // The multicast lock is requested in onStart and released in onCancel and onFailure,
        // keeping the lock held for the whole time the task loop runs.
        client.execute(context, new SendMSCTask(ssid, password, uapSign, new InternalAsyncHandle() {
            @Override
            public final void onStart() {
                super.onStart();
                /** 获取广播锁**/
                WifiConnectivityManager.getInstance().requestMulticastLock();
                LogUtils.i(MSCManager.TAG, "send multicast started!");
            }

            @Override
            public final void onSuccess(Bundle data) {
                LogUtils.i(MSCManager.TAG, "send multicast Success!");
            }

            @Override
            public final void onCancel() {
                super.onCancel();
                /** 停止成功释放广播锁**/
                WifiConnectivityManager.getInstance().releaseMulticastLock();
                LogUtils.i(MSCManager.TAG, "send multicast has been cancelled!");
            }

            @Override
            public final void onFailure(Bundle data) {
                WifiConnectivityManager.getInstance().releaseMulticastLock();
                // The failure bundle is expected to carry an MSmartError under
                // Code.BUNDLE_KEY_ERROR; that error is passed to the caller and also logged.
                MSmartError error = (MSmartError) data.getSerializable(Code.BUNDLE_KEY_ERROR);
                Util.callOnFailure(callBack, error);
                LogUtils.e(MSCManager.TAG, "send multicast failed : " + error.toString());
            }
        }));
        LogUtils.d(TAG, "start send msc : ssid = " + ssid);
    }

    @Override
    public void stopSendMulticast() {
        // The running SendMSCTask checks isCancelled once per loop turn, so it stops after its
        // current packet group and then closes its socket.
        client.cancelAllRequests();
        LogUtils.i(TAG, "stop send multicast");
    }

    /**
     * Built once per startSendMulticast call; all the data to send is prepared in the constructor,
     * and runRequest only reads it.
     */
    final class SendMSCTask extends InternalRequest {

        /**
         * States of the send cycle, in order: BSSID, password length, password, password CRC,
         * BSSID again, SSID length, SSID, SSID CRC, then back to the start.
         */
        private final int NEED_SEND_BSSID = 0;
        private final int NEED_SEND_PASSWORD_LEN = 1;
        private final int NEED_SEND_PASSWORD = 2;
        private final int NEED_SEND_PASSWORD_CRC = 3;
        private final int NEED_SEND_SSID_BSSID = 4;
        private final int NEED_SEND_SSID_LEN = 5;
        private final int NEED_SEND_SSID = 6;
        private final int NEED_SEND_SSID_CRC = 7;

        /**
         * 16-bit CRC of the plain password bytes, computed before any encryption.
         */
        private int crcCode;
        private int ssidCrcCode;
        /** 组播发送端口 **/
        private final static int UDP_PORT = 1234;
        /** 组播目标端口 **/
        private final static int UDP_SERVER_PORT = 5500;
        /**
         * Handed to waitForNextMove on every loop turn.
         */
        private AtomicBoolean wakeFlag = new AtomicBoolean();

        /**
         * Starts at 0, so the first turn of the cycle sends the BSSID.
         */
        private int state;
        /**
         * Counts the pairs or packets sent within the current state and is reset to 0 on every
         * state change.
         */
        private int step;
        private byte[] passwordByte;
        /** 密码长度 **/
        private int passwordLen;
        private byte[] SSIDByte;
        /** SSID长度 **/
        private int SSIDLen;
        private char[] BSSIDChar;
        private MulticastSocket sender = null;
        private InetAddress remoteAddr;

        /**
         * Precomputes the checksums, the password and SSID bytes and the BSSID, so the send loop
         * does no encoding of its own.
         */
        public SendMSCTask(final String ssid, final String password, final String uapSign, InternalHandleInterface handler) {
            super(handler);
            int crc = 0;
            int i, j;
            byte[] c = password.getBytes();
            /** password CRC校验 **/
            for (i = 0; i < password.getBytes().length; ++i) {
                // Bitwise CRC-16 with polynomial 0x1021, starting at 0, most significant bit
                // first; for example, the single byte 0x01 gives 0x0100, which is shifted seven
                // times to 0x8000, and the eighth shift XORs in 0x1021, giving 0x1021. Bytes above
                // 0x7F sign-extend, but the extra bits sit above bit 15, only move further left,
                // and are removed by the final mask.
                crc = crc ^ ((int) c[i] << 8);
                for (j = 0; j < 8; ++j) {
                    if ((crc & 0x8000) != 0) {
                        crc = (crc << 1) ^ 0x1021;
                    } else {
                        crc = crc << 1;
                    }
                }
            }
            // Keeps the low 16 bits, which are sent later as a high and a low address octet.
            this.crcCode = crc & 0xffff;

            int crcSSID = 0;
            try {
                byte[] cSSID = ssid.getBytes("UTF-8");
                /** SSID CRC校验 **/
                for (i = 0; i < ssid.getBytes().length; ++i) {
                    // Same CRC as for the password, here over the UTF-8 bytes of the SSID.
                    crcSSID = crcSSID ^ ((int) cSSID[i] << 8);
                    for (j = 0; j < 8; ++j) {
                        if ((crcSSID & 0x8000) != 0) {
                            crcSSID = (crcSSID << 1) ^ 0x1021;
                        } else {
                            crcSSID = crcSSID << 1;
                        }
                    }
                }
                this.ssidCrcCode = crcSSID & 0xffff;
            } catch (UnsupportedEncodingException e) {
                LogUtils.e(TAG, "create SendMSCTask failed : " + e.toString());
            }

            // UAPSign 非空时用其 AES 加密密码
            if (uapSign.length() != 0) {
                // With a key, the encrypted length (a multiple of 16) is sent instead of the
                // password length.
                passwordByte = aesEncrypt(uapSign.getBytes(), password.getBytes());
                passwordLen = passwordByte.length;
            } else {
                passwordByte = password.getBytes();
                passwordLen = passwordByte.length;
            }
            // An empty SSID leaves SSIDByte unset; that is harmless because a zero SSIDLen makes
            // the loop go straight from the SSID length to the SSID CRC.
            if (ssid.length() == 0) {
                SSIDLen = 0;
            } else {
                try {
                    SSIDByte = ssid.getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    LogUtils.e(TAG, "create SendMSCTask failed : " + e.toString());
                }
                SSIDLen = SSIDByte.length;

            }

            BSSIDChar = new char[6];
            // The BSSID string is expected as six colon-separated hex octets; each one is parsed
            // into one char holding a value from 0 to 255.
            String bssidStr = WifiConnectivityManager.getInstance().getConnectWifiInfo().getBSSID();
            String[] bssidParts = bssidStr.split(":");
            for (i = 0; i < 6; i++) {
                try {
                    int radix = 16;
                    int n = Integer.parseInt(bssidParts[i], radix);
                    BSSIDChar[i] = (char) n;
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    // Stops at the first octet that is not hex, leaving the remaining chars at 0.
                    break;
                }
            }

            LogUtils.i(TAG, "SendMSCTask construct : passCRC :" + crcCode + " SSIDCRC : " + ssidCrcCode);

        }

        /**
         * Nulling the field makes the next sendMulticast open a fresh socket.
         */
        private void closeSocket() {
            if (this.sender != null) {
                this.sender.close();
                this.sender = null;
            }
            LogUtils.d(TAG, "close multicast socket");
        }


        /**
         * 发送BSSID
         **/
        private void sendBssidPair(int pair_number) {
            //高8位
            int bssid_high = BSSIDChar[pair_number * 2];
            //低8位
            int bssid_low = BSSIDChar[pair_number * 2 + 1];
            //将bssid[pair_number * 2 + 1]和bssid[pair_number*2]的值发送出去
            sendMulticast(0x08 | pair_number, bssid_low, bssid_high);
        }

        /**
         * 发送密码
         */
        private void sendPasswordPair(int pair_number, int second_flag) {
            // The even-indexed byte goes in the last address octet and the following byte in the
            // third, so password bytes 'a' and 'b' in pair 0 give 226.32.98.97.
            int Password_Low = passwordByte[pair_number * 2] & 0xff;
            // A flag other than 2 marks the lone last byte of an odd-length array; its partner
            // octet is sent as 0.
            int Password_High = (second_flag == 2) ? (passwordByte[pair_number * 2 + 1] & 0xff) : 0;
            sendMulticast(0x20 | pair_number, Password_High, Password_Low);
        }

        /**
         * 发送数据
         **/
        private void sendMulticast(int GroupIndex, int highcode, int lowcode) {
            // GroupAddr naming rule
            // 226.GroupIndex.highcode.lowcode
            // int GroupIndex: masked to 7 bits
            // int highcode:8-bit:0~255
            // int lowcode:8-bit:0~255
            final int GroupMask = 0x7F;
            // The payload is just this one byte; the data travels in the destination address
            // instead.
            byte[] sendBuffer = "a".getBytes();
            // Keeps the second octet in the range 0 to 127, so flag 0x20 ORed with pair 3 gives
            // 35.
            int GroupIndex_A = GroupIndex & GroupMask;

            // make address
            String multicastHost = "226." + GroupIndex_A + "." + highcode + "." + lowcode;
            //----设置广播地址-----//
            try {
                // A dotted-quad literal like this is parsed directly rather than looked up.
                remoteAddr = InetAddress.getByName(multicastHost);
                if (null == sender) {
                    // Created lazily on the first send, bound to local port 1234, and reused for
                    // every later packet until it is closed.
                    sender = new MulticastSocket(UDP_PORT);
                }
                // Every packet goes to port 5500; only the address changes between packets.
                DatagramPacket dp = new DatagramPacket(sendBuffer, sendBuffer.length, remoteAddr, UDP_SERVER_PORT);

                sender.send(dp);
            } catch (UnknownHostException e) {
                // The more specific catches must come first, since both of these exceptions extend
                // IOException; either one closes the socket so that the next send opens a new one.
                closeSocket();
                LogUtils.e(TAG, "send multicast failed : " + e.toString());
            } catch (SocketException e) {
                closeSocket();
                LogUtils.e(TAG, "send multicast failed : " + e.toString());
            } catch (IOException e) {
                // Other I/O failures keep the socket open, and the loop goes on with the next
                // packet.
                e.printStackTrace();
                LogUtils.e(TAG, "send multicast failed : " + e.toString());
            }
        }

        /**
         * 发送SSID Raw
         **/

        private void sendSsidPair(int pair_number, int second_flag) {
            // Packs the SSID bytes like the password pairs, under group flag 0x40, so pair 1 of a
            // 3-byte SSID sends only byte 2, with 0 as its partner.
            int SSID_Low = SSIDByte[pair_number * 2] & 0xff;
            int SSID_High = (second_flag == 2) ? (SSIDByte[pair_number * 2 + 1] & 0xff) : 0;
            sendMulticast(0x40 | pair_number, SSID_High, SSID_Low);
        }

        @Override
        protected final void runRequest() throws Throwable {

            // 标志
            final int CMD_FLAG_PASSWORD_LEN = 0x00;
            // Group flags put into the second address octet: 0x00 password length, 0x10 SSID
            // length, 0x60 password CRC and 0x70 SSID CRC; BSSID pairs use 0x08 to 0x0A, password
            // bytes 0x20 and up, and SSID bytes 0x40 and up.
            final int CMD_FLAG_PASSWORD_CRC = 0x60;

            final int CMD_FLAG_SSID_LENGTH = 0x10;
            final int CMD_FLAG_SSID_CRC = 0x70;

            // Sends one packet group per turn and keeps cycling until cancelled, so a receiver can
            // start listening at any point in the cycle.
            while (!isCancelled()) {
                switch (state) {
                    // send bssid
                    case NEED_SEND_BSSID:
                        // Three pairs cover all six BSSID octets; the turn with step 3 only moves
                        // to the next state and sends nothing.
                        if (step == 3) {
                            state = NEED_SEND_PASSWORD_LEN;
                            step = 0;
                        } else {
                            sendBssidPair(step);
                            step++;
                        }
                        break;

                    case NEED_SEND_PASSWORD_LEN:
                        // The length goes in both the third and the fourth octet, so a 5-byte
                        // password sends 226.0.5.5.
                        sendMulticast(CMD_FLAG_PASSWORD_LEN, passwordLen, passwordLen);

                        if (passwordLen != 0) {
                            state = NEED_SEND_PASSWORD;
                        } else {
                            state = NEED_SEND_PASSWORD_CRC;
                        }
                        step = 0;
                        break;

                        /* password */
                    case NEED_SEND_PASSWORD:
                        // For passwordLen 5, turns send pairs 0 and 1; once step is 2, 2*2 equals
                        // 4, so byte 4 is sent alone and the state moves to the CRC. For
                        // passwordLen 4, the turn that sends pair 1 makes step 2, and 2*2 equals 4
                        // ends the state.
                        if ((step * 2) < (passwordLen - 1)) {
                            sendPasswordPair(step, 2);
                            step++;
                        }
                        if ((passwordLen % 2) == 1) {
                            if ((step * 2) == (passwordLen - 1)) {
                                sendPasswordPair(step, 1); // 最后一个密码通道
                                state = NEED_SEND_PASSWORD_CRC;
                                step = 0;
                            }
                        } else {
                            if ((step * 2) == passwordLen) {
                                state = NEED_SEND_PASSWORD_CRC;
                                step = 0;
                            }
                        }
                        break;

                        /* password crc*/
                    case NEED_SEND_PASSWORD_CRC:
                        int j = 0;
                        // j is fixed at 0, so this takes bits 0-7 as the low code and bits 8-15 as
                        // the high code; a CRC of 0x1021 is sent as 226.96.16.33.
                        int CRClowCode = (crcCode >> ((j * 2 + 0) * 8)) & 0xFF;
                        int CRChighCode = (crcCode >> ((j * 2 + 1) * 8)) & 0xFF;
                        sendMulticast(CMD_FLAG_PASSWORD_CRC | step, CRChighCode, CRClowCode);
                        step++;
                        // A 16-bit CRC fits in a single packet, so this state always lasts exactly
                        // one turn.
                        if (step == 1) {
                            step = 0;
                            state = NEED_SEND_SSID_BSSID;
                        }
                        break;

                    // send bssid
                    case NEED_SEND_SSID_BSSID:
                        if (step == 3) {
                            state = NEED_SEND_SSID_LEN;
                            step = 0;
                        } else {
                            sendBssidPair(step);
                            step++;
                        }
                        break;

                        //发送SSID长度
                    case NEED_SEND_SSID_LEN:
                        sendMulticast(CMD_FLAG_SSID_LENGTH, SSIDLen, SSIDLen);
                        // A second length packet with group 0x11 and zero octets always follows
                        // the SSID length.
                        sendMulticast(CMD_FLAG_SSID_LENGTH | 1, 0, 0);
                        if (SSIDLen != 0) {
                            state = NEED_SEND_SSID;
                        } else {
                            state = NEED_SEND_SSID_CRC;
                        }
                        step = 0;
                        break;

                        /* SSID*/
                    case NEED_SEND_SSID:
                        if ((step * 2) < (SSIDLen - 1)) {
                            sendSsidPair(step, 2);
                            step++;
                        }
                        if ((SSIDLen % 2) == 1) {
                            if ((step * 2) == (SSIDLen - 1)) {
                                sendSsidPair(step, 1); // 最后一个SSID通道
                                state = NEED_SEND_SSID_CRC;
                                step = 0;
                            }
                        } else {
                            if ((step * 2) == SSIDLen) {
                                state = NEED_SEND_SSID_CRC;
                                step = 0;
                            }
                        }
                        break;

                        /* SSID crc*/
                    case NEED_SEND_SSID_CRC:
                        // step is always 0 here, because it is reset as soon as it reaches 1, so
                        // this has the same layout as the password CRC.
                        int CRClowCodeSSID = (ssidCrcCode >> ((step * 2 + 0) * 8)) & 0xFF;
                        int CRChighCodeSSID = (ssidCrcCode >> ((step * 2 + 1) * 8)) & 0xFF;
                        sendMulticast(CMD_FLAG_SSID_CRC | step, CRChighCodeSSID, CRClowCodeSSID);
                        step++;
                        if (step == 1) {
                            step = 0;
                            // Returning to the BSSID state starts the whole cycle again.
                            state = NEED_SEND_BSSID;
                        }
                        break;
                }
                // Called after every state step, whether or not that step sent a packet.
                waitForNextMove(wakeFlag, 10);
            }
            // Runs only when the loop sees the cancellation, releasing the socket bound to port
            // 1234.
            closeSocket();
        }
    }
}
