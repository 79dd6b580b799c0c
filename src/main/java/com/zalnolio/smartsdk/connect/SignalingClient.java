/*
 * Speaks a binary framed protocol over the TcpConnection base. Each frame starts with a 2-byte
 * type, and most carry a 4-byte length and a body, often Base64 JSON; outgoing lengths are written
 * big-endian. readPacket, called by the base class, reads one frame per call and posts a numeric
 * code with any payload to a MessageHandler, so Listener callbacks run on the Looper thread that
 * built this object. Outgoing methods build frames by hand: some send them directly with sendData,
 * while others nest them as the body of an outer 0x0030 frame via sendPacket. The four-argument
 * connect sets encrypted and token, which sendLoginMessage reads.
 */
package com.zalnolio.smartsdk.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import com.zalnolio.smartsdk.TcpConnection;
import com.zalnolio.smartsdk.bean.CompanyBean;
import com.zalnolio.smartsdk.bean.NormalResultBean;
import com.zalnolio.smartsdk.bean.VideoRequestMsgBean;
import com.zalnolio.smartsdk.device.DeviceInfoCollector;
import com.zalnolio.smartsdk.utils.CChelperToolUtil;
import com.zalnolio.smartsdk.utils.DeviceInfo2;
import com.zalnolio.smartsdk.utils.MessageJsonBuilder;
import com.zalnolio.smartsdk.utils.SdkLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class SignalingClient extends TcpConnection {
    public interface Listener {
        // server message 0xa2c
        void onProviderId(String id);

        // server message 0xa03
        void onLoginResult(String result);

        // connection state 2
        void onConnectFailed();

        // server message 0xa1
        void onWait();

        // connection state 0
        void onConnected();

        // server message 0xa3a (TYPE_REQUEST_VIDEO)
        void onCameraRequest(int camera);

        // server message 0xa63 (TYPE_PROVIDER_GET_UDP_PORT)
        void onUdpPort(String msg);

        // server message 0xa70 (TYPE_SERVER_RETURN_START_AUDIO_DETECT)
        void onAudioDetectStart();

        // server message 0xa4b
        void onAudioDetectTimeout();

        // server message 0xa4e
        void onCompanyIp(short companyId, String ip);

        // server message 0xa0f (TYPE_PROVIDER_AUDIO_DETECT_TIMEOUT)
        void onAudioTimeout();

        // TYPE_SERVER_STOP, TYPE_PROVIDER_LEAVE
        void onServerStop();

        // TYPE_INPUT_METHOD_STRING
        void onInputText(String text);

        // connection state 1
        void onConnectionLost();

        // TYPE_PROVIDER_EXCEPTION_LEAVE
        void onException();

        // TYPE_SEND_RSA_PUBLIC_KEY_TO_CONTROLLED
        void onRsaPublicKey(String publicKey);

        // server message 0x201
        void onCallSignal(String signal);

        // server message 0xa4d
        void onVideoRequest(int remote_im, int graphic_scale, int max_size);

        // server message 0xa58 (TYPE_SERVER_REQUEST_RATING)
        void onRatingRequest();
    }

    /**
     * Created on the first readPacket call and then reused. readString relies on this, since it is
     * only reached from inside readPacket after the creation check.
     */
    private DeviceInfo2 byteParser = null;

    /**
     * Built with Handler's no-argument constructor during construction, so it binds to the
     * constructing thread's Looper. That thread must have a Looper, and every Listener callback
     * runs on it.
     */
    private Handler handler = new MessageHandler(this);
    /**
     * Chooses the login frame type in sendLoginMessage. It is set by the four-argument connect and
     * cleared by MessageHandler on link loss or connect failure.
     */
    boolean encrypted = false;
    /**
     * Placed into the login JSON, and replaced on each four-argument connect.
     */
    private String token = "";


    /**
     * Package-private so MessageHandler can test it and call it; while it is null, events are
     * dropped.
     */
    Listener listener;

    /**
     * Posts code what with obj to the handler, handing the payload from the calling thread to the
     * Looper thread.
     */
    private void sendMessage(int what, Object obj) {
        Message msg = handler.obtainMessage(what);
        msg.obj = obj;
        msg.sendToTarget();
    }

    /**
     * Posts code 17 with ip in obj and the company id in arg1, because Message has no short field;
     * MessageHandler casts arg1 back.
     */
    private void sendCompanyIp(short type, String ip) {
        Message msg = handler.obtainMessage(17);
        msg.obj = ip;
        msg.arg1 = type;
        msg.sendToTarget();
    }

    /**
     * Wraps length bytes of src in a 0x0030 frame: two type bytes, then length big-endian. For
     * length 300 (0x12C) the header is 00 30 00 00 01 2C, followed by the 300 bytes, 306 bytes in
     * all.
     */
    private void sendPacket(byte[] src, int length) {
        byte[] data = new byte[6 + length];
        data[0] = 0x00;
        data[1] = 0x30;
        data[2] = (byte) (length >> 24 & 0xff);
        data[3] = (byte) (length >> 16 & 0xff);
        data[4] = (byte) (length >> 8 & 0xff);
        data[5] = (byte) (length & 0xff);
        System.arraycopy(src, 0, data, 6, length);
        sendData(data);
    }

    /**
     * Runs on the handler thread for code 7. Null JSON, or a bean that fails to parse, produces no
     * callback.
     */
    void handleVideoRequest(String json) {
        if (json == null)
            return;
        VideoRequestMsgBean bean = VideoRequestMsgBean.createFromJson(json);
        if (bean != null) {
            int rim = bean.getRemote_im();
            int scale = bean.getGraphic_scale();
            int max = bean.getMax_size();
            SdkLog.error("handleVideoRequestMsg rim " + rim + ", scaled=" + scale + ", maxSize=" + max);
            if (listener != null) {
                listener.onVideoRequest(rim, scale, max);
            }
        }
    }

    /**
     * Reads a 4-byte length with byteParser and then that many bytes, decoded with the platform
     * default charset. It returns null on a short read, a negative length or any exception, and
     * some callers forward that null unchanged.
     */
    private String readString(InputStream in) {
        String result = null;
        byte[] data;
        int length;
        try {
            data = new byte[4];
            if (!readFully(in, data, 4)) {
                return result;
            } else {
                length = byteParser.readInt(data, 0);
            }
            data = readPayload(in, length);
            if (data == null) {
                return result;
            } else {
                result = new String(data);
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Reads exactly length bytes in chunks of at most 8192, so a large length is not allocated as
     * one buffer up front. For 20000 the reads are 8192, 8192 and 3616. A negative length or a
     * short read returns null, and zero returns an empty array without reading.
     */
    private byte[] readPayload(InputStream in, int length) throws IOException {
        if (length < 0) {
            return null;
        }
        int chunkSize = Math.min(length, 8192);
        ByteArrayOutputStream out = new ByteArrayOutputStream(chunkSize);
        byte[] chunk = new byte[chunkSize];
        int remaining = length;
        while (remaining > 0) {
            int n = Math.min(remaining, chunk.length);
            if (!readFully(in, chunk, n)) {
                return null;
            }
            out.write(chunk, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    /**
     * Posts the raw JSON as code 7, so parsing and the callback happen in handleVideoRequest on
     * the handler thread.
     */
    private void postVideoRequest(String json) {
        Message msg = handler.obtainMessage(7);
        msg.obj = json;
        msg.sendToTarget();
    }

    /**
     * Code 29 is delivered to onCallSignal by MessageHandler.
     */
    private void postCallSignal(String json) {
        Message msg = handler.obtainMessage(29);
        msg.obj = json;
        msg.sendToTarget();
    }

    private void postInputText(String json) {
        Message msg = handler.obtainMessage(11);
        msg.obj = json;
        msg.sendToTarget();
    }

    /**
     * Posts state as the message code with no payload. readPacket also calls this with
     * server-event codes such as 8, 9, 14 and 25, so one path carries both connection states and
     * bodiless server events.
     */
    @Override
    protected void onConnectionStateChanged(int state) {
        Message msg = handler.obtainMessage(state);
        msg.sendToTarget();
    }

    /**
     * Builds the login JSON from context, encrypted and token, and Base64-encodes it. It sends the
     * result directly as type 0x0a30 when encrypted, or 0x0a02 otherwise, with a big-endian
     * length. Base64.DEFAULT inserts line breaks, and those bytes are counted in the length.
     */
    public void sendLoginMessage(Context context) {
        String json = MessageJsonBuilder.buildLoginServerJson(context, encrypted, token);
        SdkLog.debug("sendLoginMessage json = " + json);
        String data = Base64.encodeToString(json.getBytes(), Base64.DEFAULT);
        int dataLength = data.getBytes().length;
        byte[] buffer = new byte[6 + dataLength];
        if (encrypted) {
            // 0x0a30
            buffer[0] = 0x0a;
            buffer[1] = 0x30;
        } else {
            // 0x0a02
            buffer[0] = 0x0a;
            buffer[1] = 0x02;
        }
        // Data length
        buffer[2] = (byte) (dataLength >> 24 & 0xff);
        buffer[3] = (byte) (dataLength >> 16 & 0xff);
        buffer[4] = (byte) (dataLength >> 8 & 0xff);
        buffer[5] = (byte) (dataLength & 0xff);
        // Data
        System.arraycopy(data.getBytes(), 0, buffer, 6, dataLength);
        sendData(buffer);
    }

    public void setListener(Listener listener) {
        // Reassigns only when the listener differs; passing null silences every callback.
        if (this.listener != listener) {
            this.listener = listener;
        }
    }

    /**
     * Empty or null input is logged and dropped. Otherwise the UTF-8 bytes go into an inner 0x0300
     * frame, which sendPacket nests in an outer 0x0030 frame. For example, a 10-byte string gives
     * a 16-byte inner frame and 22 bytes on the wire.
     */
    public void sendIceServers(String iceServers) {
        if (TextUtils.isEmpty(iceServers)) {
            logger.e("iceServers is empty.");
            return;
        }
        byte[] strBytes = null;
        try {
            strBytes = iceServers.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
            strBytes = iceServers.getBytes();
        }
        byte[] data = new byte[6 + strBytes.length];
        data[0] = 0x03;
        data[1] = 0x00;
        data[2] = (byte) (strBytes.length >> 24 & 0xFF);
        data[3] = (byte) (strBytes.length >> 16 & 0xFF);
        data[4] = (byte) (strBytes.length >> 8 & 0xFF);
        data[5] = (byte) (strBytes.length & 0xFF);
        System.arraycopy(strBytes, 0, data, 6, strBytes.length);
        sendPacket(data, data.length);
    }

    /**
     * Stores encrypted and token before the base connect, so that sendLoginMessage can use them.
     * The two-argument connect leaves both fields as they were.
     */
    public void connect(String hostname, int port, boolean encrypted, String token) {
        this.encrypted = encrypted;
        this.token = token;
        connect(hostname, port);
    }

    public void sendReturnMessage(short type) {
        SdkLog.debug("send return message for sharedscreen :" + type);
        byte[] data = {};
        sendPacket(data, data.length);
    }

    /**
     * Sends type 0x0a6a followed by subcode 0x0104 for open or 0x0105 for closed, nested in a
     * 0x0030 frame. For open, the wire bytes are 00 30 00 00 00 04 0a 6a 01 04.
     */
    public void sendViewStatus(boolean status) {
        logger.e("sendViewStatus isOpen = " + status);
        byte[] data = new byte[4];
        data[0] = 0x0a;
        data[1] = 0x6a;
        int type = status ? 0x0104 : 0x0105;
        data[2] = (byte) (type >> 8);
        data[3] = (byte) (type & 0xff);
        sendPacket(data, data.length);
    }

    /**
     * Reads one frame: a 2-byte type, then a body whose layout depends on the type. It returns
     * false when the stream ends before the expected bytes or a required body fails to parse, and
     * true once the frame is consumed. Locking on the stream stops two callers from interleaving
     * reads within one frame.
     */
    @Override
    protected boolean readPacket(InputStream in) throws IOException {
        synchronized (in) {
            logger.d("Thread " + Thread.currentThread().getName() + " decodeServerMessage");
            byte[] data = new byte[2];
            int length;
            if (!readFully(in, data, 2)) {
                return false; // The data packet is less than the length of the
                // specified.
            }
            // Lazily created here, before any readString call needs it.
            if (byteParser == null)
                byteParser = new DeviceInfo2();

            short type = byteParser.readShort(data, 0);
            // Reused as the 4-byte length buffer by the branches that read a length.
            data = new byte[4];

            logger.d("server return Type is:" + type);

            switch (type) {

                // The body is read and dropped so that the next frame starts at the right offset.
                case 0x80: // TYPE_SERVER_RETURN_CLIENT_VOICE
                    logger.d("TYPE_SERVER_RETURN_CLIENT_VOICE");
                    if (!readFully(in, data, 4)) {
                        return false; // The data packet is less than the length of the specified.
                    } else {
                        length = byteParser.readInt(data, 0);
                        data = readPayload(in, length);
                    }
                    if (data == null) {
                        return false;
                    }
                    break;

                case 0xa1:
                    // 0xa1 has no body and becomes code 8, which calls onWait.
                    onConnectionStateChanged(8);
                    break;

                case 0x201: // call signal
                    logger.d("Received signal from callee");
                    if (!readFully(in, data, 4)) {
                        return false;
                    }
                    length = byteParser.readInt(data, 0);
                    byte[] bytes = readPayload(in, length);
                    if (bytes == null) {
                        return false;
                    }
                    // Decoded as UTF-8 here, whereas readString uses the default charset.
                    String signal = new String(bytes, "UTF-8");
                    postCallSignal(signal);
                    break;
                case 0xa4f: // TYPE_INPUT_METHOD_STRING
                    logger.d("TYPE_INPUT_METHOD_STRING");
                    if (!readFully(in, data, 4)) {
                        return false;
                    }
                    length = byteParser.readInt(data, 0);
                    byte[] key = readPayload(in, length);
                    if (key == null) {
                        return false;
                    }
                    postInputText(new String(key));
                    break;

                case 0xa03: // TYPE_SERVER_RETURN_CLIENT_LOGIN
                    logger.d("TYPE_SERVER_RETURN_CLIENT_LOGIN");
                    // readString may return null, and code 3 passes it to onLoginResult unchanged.
                    String json = readString(in);
                    sendMessage(3, json);
                    break;
                case 0x400: // TYPE_SEND_RSA_PUBLIC_KEY_TO_CONTROLLED
                    SdkLog.debug("TYPE_SEND_RSA_PUBLIC_KEY_TO_CONTROLLED");

                    if (!readFully(in, data, 4)) {
                        return false; // The data packet is less than the length of the specified.
                    } else {
                        length = byteParser.readInt(data, 0);
                        data = readPayload(in, length);
                    }
                    if (data == null) {
                        return false;
                    }

                    String rsaPublicKey = new String(data);
                    SdkLog.debug("TYPE_SEND_RSA_PUBLIC_KEY_TO_CONTROLLED" + rsaPublicKey);
                    sendMessage(24, rsaPublicKey);
                    break;

                case 0xa0f: // TYPE_PROVIDER_AUDIO_DETECT_TIMEOUT
                    logger.d("TYPE_PROVIDER_AUDIO_DETECT_TIMEOUT 0xa0f");
                    onConnectionStateChanged(23);
                    break;
                case 0xa70: // TYPE_SERVER_RETURN_START_AUDIO_DETECT
                    logger.d("TYPE_SERVER_RETURN_START_AUDIO_DETECT 0xa70");
                    onConnectionStateChanged(22);
                    break;
                case 0xa3a: // 视频请求例如： 打开/关闭 后置、前置相机
                    logger.d("TYPE_REQUEST_VIDEO");
                    json = readString(in);
                    // The camera field is read through NormalResultBean, and a body that fails to
                    // parse ends the read with false.
                    NormalResultBean bean = NormalResultBean.createFromJson(json, "camera");
                    if (bean == null) {
                        return false;
                    }
                    sendMessage(18, bean.getResult());
                    break;
                // The cast is required because 0xa204 exceeds Short.MAX_VALUE. Since type is a
                // signed short, this case matches the negative value that those two bytes produce.
                case (short) 0xa204: // TYPE_SERVER_RETURN_PROVIDER_IP_PORT
                    logger.d("TYPE_SERVER_RETURN_PROVIDER_IP_PORT ");
                    // The body is read so that the stream stays aligned for the next frame.
                    json = readString(in);
                    break;
                case 0xa4e: // company info
                    json = readString(in);
                    // A body that CompanyBean cannot parse stops the read with false. Otherwise
                    // the company id and ip are posted as code 17.
                    CompanyBean compayBean = CompanyBean.createFromJson(json);
                    if (compayBean == null) {
                        return false;
                    }
                    short companyId = (short) compayBean.getCompanyId();
                    short ipType = (short) compayBean.getIpType();
                    String ip = compayBean.getIp();
                    SdkLog.debug("Incoming company server ip" + ip);
                    sendCompanyIp(companyId, ip);
                    break;
                case 0xa0c: // TYPE_SERVER_RETURN_PROVIDER_RESPOND
                    logger.d("TYPE_SERVER_RETURN_PROVIDER_RESPOND");
                    // This type has no length field: the body is two single bytes, path then mode,
                    // and both are only logged.
                    byte[] path = new byte[1];
                    if (!readFully(in, path, 1)) {
                        return false;
                    } else {
                        SdkLog.debug("Incoming ServerMessage path is:" + path[0]);
                    }

                    byte[] mode = new byte[1];
                    if (!readFully(in, mode, 1)) {
                        logger.d("read provider ip error return.");
                        return false; // The data packet is less than the
                        // length of the specified.
                    } else {
                        SdkLog.debug("Incoming ServerMessage mode is:" + mode[0]);
                    }
                    break;
                case 0xa0d: // TYPE_SERVER_RETURN_PROVIDER_PROVIDER
                    logger.d("TYPE_SERVER_RETURN_PROVIDER_PROVIDER");
                    // Four bytes are read and skipped, then a 2-byte value, so the body is six
                    // bytes with no length field.
                    if (!readFully(in, data, 4)) {
                        return false; // The data packet is less than the
                        // length of the specified.
                    }
                    data = new byte[2];
                    if (!readFully(in, data, 2)) {
                        return false;
                    } else {
                        short providerId = byteParser.readShort(data, 0);
                    }
                    break;
                case 0xa4b:
                    onConnectionStateChanged(9);
                    break;
                case 0xa50: // TYPE_PROVIDER_LEAVE
                    logger.d(" TYPE_PROVIDER_LEAVE");
                    onConnectionStateChanged(14);
                    break;
                case 0xa54: // TYPE_SERVER_STOP
                    logger.d(" TYPE_SERVER_STOP");
                    onConnectionStateChanged(15);
                    break;

                case 0xa63: // TYPE_PROVIDER_GET_UDP_PORT
                    String jsonUPD = readString(in);
                    // The body is Base64 text and is decoded before being posted as code 21.
                    jsonUPD = CChelperToolUtil.Base64DecodeToString(jsonUPD);
                    SdkLog.debug("TYPE_PROVIDER_GET_UDP_PORT jsonData = " + jsonUPD);
                    sendMessage(21, jsonUPD);
                    break;
                case 0xa2c: // 更换receiver
                    String jsonData = readString(in);
                    // Decoded from Base64, then provider_id is extracted. If the JSON does not
                    // parse, the empty initial id is still posted as code 16.
                    jsonData = CChelperToolUtil.Base64DecodeToString(jsonData);
                    SdkLog.debug("TYPE_SWITCH_PROVIDER jsonData = " + jsonData);
                    String providerId = "";
                    try {
                        JSONObject json2 = new JSONObject(jsonData);
                        providerId = json2.optString("provider_id");
                    } catch (JSONException e2) {
                        e2.printStackTrace();
                    }
                    sendMessage(16, providerId);
                    break;
                case 0xa4d: // 视频请求新版 例如： 打开/关闭 后置、前置相机
                    jsonData = readString(in);
                    SdkLog.debug("TYPE_REQUEST_VIDEO jsonData= " + jsonData);
                    // Unlike 0xa3a, this body is posted unparsed; handleVideoRequest parses it
                    // later on the handler thread.
                    postVideoRequest(jsonData);
                    break;
                case 0xa58: // TYPE_SERVER_REQUEST_RATING
                    logger.d(" TYPE_SERVER_REQUEST_RATING");
                    onConnectionStateChanged(25);
                    break;
                case 0xa5a: // TYPE_PROVIDER_EXCEPTION_LEAVE
                    logger.d(" TYPE_PROVIDER_EXCEPTION_LEAVE");
                    onConnectionStateChanged(19);
                    break;
                default:
                    logger.e("Receive Message Type Error:" + type);
                    // Unknown types are passed to the base class's discardPacket, and the method
                    // still returns true.
                    discardPacket(in);
                    break;
            }

            return true;
        }
    }

    /**
     * Builds the result JSON and Base64-encodes it into an inner 0x0a3b frame with a big-endian
     * length. That frame is then nested in a 0x0030 frame.
     */
    public void sendOpenCamera(int result) {
        logger.d("send open camera message to server : " + result);
        SdkLog.debug("send open camera message to server : " + result);
        String json = MessageJsonBuilder.buildResultJson(result);
        json = CChelperToolUtil.Base64EncodeToString(json);
        int dataLength = json.getBytes().length;
        byte[] data = new byte[6 + dataLength];
        data[0] = 0x0a;
        data[1] = 0x3b;
        data[2] = (byte) (dataLength >> 24 & 0xff);
        data[3] = (byte) (dataLength >> 16 & 0xff);
        data[4] = (byte) (dataLength >> 8 & 0xff);
        data[5] = (byte) (dataLength & 0xff);
        // Data
        System.arraycopy(json.getBytes(), 0, data, 6, dataLength);
        sendPacket(data, data.length);
    }

    /**
     * Uses the same layout as sendIceServers, but with inner type 0x0301.
     */
    public void sendSignal(String signal) {
        logger.d("send signal : " + signal);
        if (TextUtils.isEmpty(signal)) {
            logger.e("signal is empty.");
            return;
        }
        byte[] strBytes = null;
        try {
            strBytes = signal.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
            strBytes = signal.getBytes();
        }
        byte[] data = new byte[6 + strBytes.length];
        data[0] = 0x03;
        data[1] = 0x01;
        data[2] = (byte) (strBytes.length >> 24 & 0xFF);
        data[3] = (byte) (strBytes.length >> 16 & 0xFF);
        data[4] = (byte) (strBytes.length >> 8 & 0xFF);
        data[5] = (byte) (strBytes.length & 0xFF);
        System.arraycopy(strBytes, 0, data, 6, strBytes.length);
        sendPacket(data, data.length);
    }

    /**
     * type is written as two big-endian bytes after 0x0a6a inside a 0x0030 frame. For example,
     * 0x0104 gives 0a 6a 01 04.
     */
    public void sendImStatus(short type) {
        logger.d("sendIMStatus type = " + type);
        byte[] data = new byte[4];
        data[0] = 0x0a;
        data[1] = 0x6a;
        data[2] = (byte) (type >> 8);
        data[3] = (byte) (type & 0xff);
        sendPacket(data, data.length);
    }

    public void sendToggleVideo(boolean toggle) {
        logger.d("sendToggleVideoMsg :" + toggle);
        int status = 0;
        if (toggle) {
            status = 0xa90;
        } else {
            status = 0xa91;
        }
        byte[] data = new byte[0];
        sendData(data);
    }

    /**
     * Sends {"connections": hostCount}, Base64-encoded, directly as type 0x0a65 without the 0x0030
     * wrapper. If a JSONException occurs, it is printed and nothing is sent.
     */
    public void sendScanHostResult(int hostCount) {
        logger.d("sendScanHostResult hostCount = " + hostCount);

        try {
            JSONObject json = new JSONObject();
            json.put("connections", hostCount);
            SdkLog.debug("sendScanHostResult json = " + json.toString());
            String data = CChelperToolUtil.Base64EncodeToString(json.toString());
            int dataLength = data.getBytes().length;
            byte[] buffer = new byte[6 + dataLength];
            // Type: "0x0a65"
            buffer[0] = 0x0a;
            buffer[1] = 0x65;
            // Data length
            buffer[2] = (byte) (dataLength >> 24 & 0xff);
            buffer[3] = (byte) (dataLength >> 16 & 0xff);
            buffer[4] = (byte) (dataLength >> 8 & 0xff);
            buffer[5] = (byte) (dataLength & 0xff);
            // Data
            System.arraycopy(data.getBytes(), 0, buffer, 6, dataLength);
            sendData(buffer);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Base64-encodes the caller's JSON and sends it directly as type 0x0a64 with a big-endian
     * length.
     */
    public void sendUdpPortDetectResult(String json) {
        SdkLog.debug("sendUdpPortDetectResult json = " + json);
        String data = CChelperToolUtil.Base64EncodeToString(json);
        int dataLength = data.getBytes().length;
        byte[] buffer = new byte[6 + dataLength];
        // Type: "0x0a64"
        buffer[0] = 0x0a;
        buffer[1] = 0x64;
        // Data length
        buffer[2] = (byte) (dataLength >> 24 & 0xff);
        buffer[3] = (byte) (dataLength >> 16 & 0xff);
        buffer[4] = (byte) (dataLength >> 8 & 0xff);
        buffer[5] = (byte) (dataLength & 0xff);
        // Data
        System.arraycopy(data.getBytes(), 0, buffer, 6, dataLength);
        sendData(buffer);
    }

    public void sendVideoAck(int ack) {
        byte[] data = new byte[0];
        sendData(data);
    }

    public void sendHeartbeat() {
        logger.d("send heartbeat to server");
        byte[] data = new byte[0];
        sendData(data);
    }

    public void sendWait() {
        logger.d("send wait message to server");
        byte[] data = new byte[0];
        sendData(data);
    }

    /**
     * Sends a bare 0x0030 header with length zero: 00 30 00 00 00 00.
     */
    public void sendAudioTimeout() {
        logger.d("sendAudioTimeoutMessage");
        byte[] data = {};
        sendPacket(data, data.length);
    }

    public void sendNoWait() {
        logger.d("send no wait message to server");
        byte[] data = new byte[0];
        sendData(data);
    }

    public void sendStop() {
        logger.d("send stop message to server");
        // Type: "0x0a53", no body
        byte[] data = {0x0a, 0x53};
        sendData(data);
    }

    /**
     * The score becomes result JSON, which is Base64-encoded and sent directly as 0x0a59 with a
     * big-endian length.
     */
    public void sendRating(int score) {
        logger.d("sendRating score = " + score);
        String json = CChelperToolUtil.Base64EncodeToString(MessageJsonBuilder.buildResultJson(score));
        int dataLength = json.getBytes().length;
        byte[] data = new byte[6 + dataLength];
        // Type: "0x0a59"
        data[0] = 0x0a;
        data[1] = 0x59;
        data[2] = (byte) (dataLength >> 24 & 0xff);
        data[3] = (byte) (dataLength >> 16 & 0xff);
        data[4] = (byte) (dataLength >> 8 & 0xff);
        data[5] = (byte) (dataLength & 0xff);
        System.arraycopy(json.getBytes(), 0, data, 6, dataLength);
        sendData(data);
    }

    /**
     * Depends on DeviceInfoCollector.collect having stored JSON first, because getDeviceJson
     * returns null until then. The Base64 body goes into an inner 0x00a0 frame nested in a 0x0030
     * frame.
     */
    public void sendDeviceInfo() {
        logger.d("sendDeviceInfo");
        String json = DeviceInfoCollector.getInstance().getDeviceJson();
        json = CChelperToolUtil.Base64EncodeToString(json);
        int dataLength = json.getBytes().length;
        byte[] data = new byte[6 + dataLength];
        // Type: "0x00a0"
        data[0] = 0x00;
        data[1] = (byte) 0xa0;
        // Data length
        data[2] = (byte) (dataLength >> 24 & 0xff);
        data[3] = (byte) (dataLength >> 16 & 0xff);
        data[4] = (byte) (dataLength >> 8 & 0xff);
        data[5] = (byte) (dataLength & 0xff);
        // Data
        System.arraycopy(json.getBytes(), 0, data, 6, dataLength);
        sendPacket(data, data.length);
    }
}
