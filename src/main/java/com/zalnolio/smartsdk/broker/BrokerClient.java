/*
 * Implements the broker's binary protocol over a TcpConnection: it sends a login frame and decodes
 * the frames that come back. Connection-state changes and decoded payloads are both posted as
 * Messages to a BrokerMessageHandler. The handler was created in the constructor, so listener
 * callbacks run on the looper of the thread that built the client, not on the reading thread. The
 * login frame is two type bytes, a four-byte big-endian length, and that many Base64 payload
 * bytes.
 */
package com.zalnolio.smartsdk.broker;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import com.zalnolio.smartsdk.TcpConnection;
import com.zalnolio.smartsdk.utils.DeviceInfo2;
import com.zalnolio.smartsdk.utils.MessageJsonBuilder;
import com.zalnolio.smartsdk.utils.SdkLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BrokerClient extends TcpConnection {
    private Handler messageHandler;
    BrokerListener listener;
    /**
     * Created lazily in readPacket and reused for converting bytes to numbers.
     */
    private DeviceInfo2 converter = null;

    public interface BrokerListener {
        void onError();

        void onConnectionLost();

        void onConnected();

        void onDataReceived(String json);
    }

    @Override
    protected void onConnectionStateChanged(int state) {
        // The state code becomes the message's what field. BrokerMessageHandler reads 0 as
        // connected, 1 as connection lost and 2 as error.
        messageHandler.obtainMessage(state).sendToTarget();
    }

    public BrokerClient() {
        messageHandler = new BrokerMessageHandler(this);
    }

    public void setListener(BrokerListener listener) {
        if (this.listener != listener) {
            this.listener = listener;
        }
    }

    public void connectBroker(String brokerIp, int brokerPort) {
        connect(brokerIp, brokerPort);
    }

    public void sendLoginMessage(Context context) {
        DeviceInfo2 deviceInfo2 = new DeviceInfo2();
        String packageName = deviceInfo2.getPackageName(context);
        String appKey = deviceInfo2.getAppKey(context);
        String uuid = deviceInfo2.getUuid(context);
        SdkLog.debug("sendLoginMessage packageName = " + packageName + ", appKey = "
                + appKey + ", uuid=" + uuid);
        String jsonString = MessageJsonBuilder.buildLoginJson(packageName, appKey,
                uuid);
        // Base64.DEFAULT inserts a line break every 76 characters and adds a trailing newline, and
        // those bytes count toward the length.
        String jsonStrBase64 = Base64.encodeToString(jsonString.getBytes(),
                Base64.DEFAULT);
        // For example, a 100-byte Base64 string gives a length of 100, so data is 106 bytes and
        // header bytes 2 to 5 are 0, 0, 0, 100.
        int length = jsonStrBase64.getBytes().length;
        byte[] data = new byte[6 + length];
        // Two-byte message type followed by a four-byte big-endian length
        data[0] = 10;
        data[1] = 0;
        data[2] = (byte) (length >> 24);
        data[3] = (byte) (length >> 16);
        data[4] = (byte) (length >> 8);
        data[5] = (byte) (length);
        System.arraycopy(jsonStrBase64.getBytes(), 0, data, 6, length);
        sendData(data);
    }

    @Override
    protected boolean readPacket(InputStream inputStream) throws IOException {
        // Locking on the stream stops two readers from interleaving the parts of one frame.
        synchronized (inputStream) {
            logger.d("Thread " + Thread.currentThread().getName()
                    + " decodeServerMessage");
            // Read the message type, accounted for two bytes
            byte[] msgTypeArray = new byte[2];
            // A false return here means a whole frame could not be read, and it ends this read.
            if (!readFully(inputStream, msgTypeArray, 2)) {
                return false;
            }
            if (converter == null) {
                converter = new DeviceInfo2();
            }
            short type = converter.bytesToShort(msgTypeArray, 0);
            logger.d("Broker return Type is:" + type);
            switch (type) {
                // Type 2561 is the only frame read in full. Its payload is posted to the handler
                // as message 4, with the JSON string in obj.
                case 2561:
                    logger.d("TYPE_BROKER_RERURN_RESULT");
                    // Read the message length, the length of four bytes
                    byte[] msgLengthArray = new byte[4];
                    if (!readFully(inputStream, msgLengthArray, 4)) {
                        return false;
                    }
                    // Message length for the following bytes converted to an
                    // integer
                    int msgLength = converter.bytesToInt(msgLengthArray, 0);
                    // A negative length ends the read before readMessage is called.
                    if (msgLength < 0) {
                        logger.e("Receive broker return invalid length:" + msgLength);
                        return false;
                    }
                    // Read the message content, the contents of the message is
                    // enclosed in JSON format
                    byte[] retData = readMessage(inputStream, msgLength);
                    if (retData == null) {
                        return false;
                    }
                    // Uses the platform default charset, which is UTF-8 on Android.
                    final String jsonData = new String(retData);
                    SdkLog.debug("TYPE_BROKER_RERURN_RESULT jsonData= " + jsonData);
                    Message msg = messageHandler
                            .obtainMessage(4);
                    msg.obj = jsonData;
                    msg.sendToTarget();
                    break;

                default:
                    logger.e("Receive broker return invalid type:" + type);
                    // Frames of any other type are skipped with discardPacket, and the method
                    // still returns true.
                    discardPacket(inputStream);
                    break;
            }
        }
        return true;
    }

    /**
     * Reads exactly length bytes in chunks of at most 8192 and returns null if the stream ends
     * early. For example, 20000 bytes are read as 8192, 8192, then 3616. A length of 0 gives an
     * empty array.
     */
    private byte[] readMessage(InputStream inputStream, int length)
            throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int remaining = length;
        while (remaining > 0) {
            int count = Math.min(remaining, chunk.length);
            if (!readFully(inputStream, chunk, count)) {
                return null;
            }
            out.write(chunk, 0, count);
            remaining -= count;
        }
        return out.toByteArray();
    }
}
