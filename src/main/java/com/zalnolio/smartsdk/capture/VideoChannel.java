package com.zalnolio.smartsdk.capture;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.zalnolio.smartsdk.SdkManager;
import com.zalnolio.smartsdk.TcpConnection;
import com.zalnolio.smartsdk.bean.MotionEventBean;
import com.zalnolio.smartsdk.bean.NormalResultBean;
import com.zalnolio.smartsdk.connect.ServerConnector;
import com.zalnolio.smartsdk.utils.AesEncryptor;
import com.zalnolio.smartsdk.utils.CChelperToolUtil;
import com.zalnolio.smartsdk.utils.DeviceInfo2;
import com.zalnolio.smartsdk.utils.MessageJsonBuilder;
import com.zalnolio.smartsdk.utils.RsaEncryptor;
import com.zalnolio.smartsdk.utils.SdkLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.UUID;

public class VideoChannel extends TcpConnection {

    private static final int      DFW_SMARTCALLSDK_VIDEO_ACTION_TOUCH_DOWN = 0;
    private static final int      DFW_SMARTCALLSDK_VIDEO_ACTION_TOUCH_UP   = 1;
    private int                   lastAction                               = -1;
    private int                   sequence                                 = 0;
    private AesEncryptor          cipher                                   = new AesEncryptor();
    private DeviceInfo2           reader                                   = null;
    private Object                lock                                     = new Object();

    public interface VideoListener {
        void onFlag(boolean flag);

        void onStart();

        void onStop();

        void onPause();

        void onReset();

        void onSignal(int status);

        void onTouchEvent(int action, int x, int y);

        void onQuality(int quality);

        void onCommand(short commad);

        void onDeviceCount(int count);

        void onCameraInfo();

        void onKeyEvent(int keyCode);

        void onCameraClose();

        void onPictureTaken();
    }

    private Handler messageHandler     = new VideoHandler(this);

    VideoListener   listener;

    @Override
    public void close() {

        sequence = 0;
        lastAction = -1;
        this.cipher.resetKey();

        super.close();
    }

    private void postFlag(short flag) {

        Message msg = messageHandler.obtainMessage(3);
        msg.arg1 = flag;
        msg.sendToTarget();
    }

    private void postUpdate(int status) {

        Message msg = messageHandler.obtainMessage(5);
        msg.arg1 = status;
        msg.sendToTarget();
    }

    private void postTouchEvent(int action, int x, int y) {

        Message msg = messageHandler.obtainMessage(6);

        Bundle bundle = new Bundle();
        bundle.putInt("action", action);
        bundle.putInt("x", x);
        bundle.putInt("y", y);
        msg.setData(bundle);
        msg.sendToTarget();
    }

    private void postQuality(int quality) {

        Message msg = messageHandler.obtainMessage(9);
        msg.arg1 = quality;
        msg.sendToTarget();
    }

    private void postCommand(int command) {

        Message msg = messageHandler.obtainMessage(8);
        msg.arg1 = command;
        msg.sendToTarget();
    }

    private void postDeviceCount(int count) {

        Message msg = messageHandler.obtainMessage(11);
        msg.arg1 = count;
        msg.sendToTarget();
    }

    private void postKeyEvent(int key) {

        //Only handle the running status
        if (SdkManager.getInstance().isRunning()) {
            messageHandler.removeMessages(7);
            Message msg = messageHandler.obtainMessage(7);
            msg.arg1 = key;
            msg.sendToTarget();
        }
    }

    // Wraps a message into a 0x0032 frame with a 4-byte big-endian length prefix
    private void sendFramed(byte[] data, int length) {

        byte[] buffer = new byte[length + 2 + 4];
        buffer[0] = 0;
        buffer[1] = 50;
        buffer[2] = (byte) (length >> 24);
        buffer[3] = (byte) (length >> 16);
        buffer[4] = (byte) (length >> 8);
        buffer[5] = (byte) (length);
        System.arraycopy(data, 0, buffer, 6, length);
        sendData(buffer);
    }

    // Reads a 4-byte length followed by that many bytes; null if reading fails
    private String readString(InputStream in) {

        String result = null;
        try {
            byte[] buf4 = new byte[4];
            if (readFully(in, buf4, 4)) {
                int length = reader.readInt(buf4, 0);
                ByteArrayOutputStream data = new ByteArrayOutputStream(Math.max(0, Math.min(length, 4096)));
                if (readChunked(in, length, data)) {
                    result = new String(data.toByteArray());
                }
            }
        } catch (Exception ignored) {
        }
        return result;
    }

    // Reads length bytes in chunks, appending them to out when out is not null
    private boolean readChunked(InputStream in, int length, ByteArrayOutputStream out) throws IOException {

        if (length < 0) {
            return false;
        }
        byte[] chunk = new byte[Math.min(length, 4096)];
        int remaining = length;
        while (remaining > 0) {
            int n = Math.min(remaining, chunk.length);
            if (!readFully(in, chunk, n)) {
                return false;
            }
            if (out != null) {
                out.write(chunk, 0, n);
            }
            remaining -= n;
        }
        return true;
    }

    @Override
    protected void onConnectionStateChanged(int connected) {

        Message msg = messageHandler.obtainMessage(connected);
        msg.sendToTarget();
    }

    public void sendCameraPreviewInfo(int iFormatId, int viewWidth, int viewHeight) {

        logger.d("sendCameraPreviewInfo<" + iFormatId + " " + viewWidth + " " + viewHeight + ">");
        SdkLog.debug("sendCameraPreviewInfo<" + iFormatId + " " + viewWidth + " " + viewHeight + ">");
        String strRequest = MessageJsonBuilder.buildVideoSizeRequest(iFormatId, viewWidth, viewHeight);
        strRequest = CChelperToolUtil.Base64EncodeToString(strRequest);
        int length = strRequest.length();
        byte[] buffer = new byte[length + 6];
        buffer[0] = 0x0A;//smartsdk
        buffer[1] = (byte) 0xB0;
        buffer[2] = (byte) (length >> 24);
        buffer[3] = (byte) (length >> 16);
        buffer[4] = (byte) (length >> 8);
        buffer[5] = (byte) (length);
        System.arraycopy(strRequest.getBytes(), 0, buffer, 6, length);
        sendFramed(buffer, buffer.length);
    }

    public void sendInitialRequest(int iFormatId, int viewWidth, int viewHeight) {

        logger.d("sendInitialRequest<" + iFormatId + " " + viewWidth + " " + viewHeight + ">");
        byte[] json = MessageJsonBuilder.buildInitialVideoRequest(iFormatId, viewWidth, viewHeight);
        String strRequest = CChelperToolUtil.Base64EncodeToString(json);
        int length = strRequest.length();
        byte[] buffer = new byte[length + 6];
        buffer[0] = 0x0A; //smartsdk
        buffer[1] = (byte) 0xA0;
        buffer[2] = (byte) (length >> 24);
        buffer[3] = (byte) (length >> 16);
        buffer[4] = (byte) (length >> 8);
        buffer[5] = (byte) (length);
        System.arraycopy(strRequest.getBytes(), 0, buffer, 6, length);
        this.lastAction = -1;
        this.sequence = 0;
        sendFramed(buffer, buffer.length);

    }

    public void sendDeviceInfo(Context context) {

        String strRequest = MessageJsonBuilder.buildUdpHelloJson(context);
        strRequest = CChelperToolUtil.Base64EncodeToString(strRequest);
        int length = strRequest.length();
        byte[] buffer = new byte[length + 6];
        buffer[0] = 0x0A;//smartsdk
        buffer[1] = 0x31;
        buffer[2] = (byte) (length >> 24);
        buffer[3] = (byte) (length >> 16);
        buffer[4] = (byte) (length >> 8);
        buffer[5] = (byte) (length);
        System.arraycopy(strRequest.getBytes(), 0, buffer, 6, length);
        sendData(buffer);
    }

    public void sendHeartbeat() {

        logger.d("send heartbeat to server");
        byte[] buffer = new byte[2];
        buffer[0] = 0x00;
        buffer[1] = (byte) 0xA7;//Type
        sendData(buffer);
    }

    public void sendUpdateBlockByAES(byte[] data, int offset, short startX, short startY, short endX, short endY, int imageFormatId, int scaleFactor, int blockSize, boolean update) {

        String clientKey = UUID.randomUUID().toString().substring(0, 16);
        cipher.setKey(clientKey);
        byte[] key = RsaEncryptor.encryptRsa(ServerConnector.getInstance().rsaPublicKey.getModulus(), ServerConnector.getInstance().rsaPublicKey.getExponent(), clientKey);
        byte[] blockData;

        if (update) {
            blockData = this.cipher.encrypt(data);
        } else {
            blockData = this.cipher.encrypt(Arrays.copyOfRange(data, offset, data.length));
        }
        int index = 0;
        int total = 2 + 4 + 8 + 4 + 4 + 16 + 4 + key.length + blockData.length;
        byte[] buffer = new byte[total];
        buffer[index++] = (byte) 0x0A;//smartsdk
        buffer[index++] = (byte) 0xA3;//type
        buffer[index++] = (byte) 0;
        buffer[index++] = (byte) 0;
        buffer[index++] = (byte) 0;
        buffer[index++] = 0x20;//length

        buffer[index++] = (byte) (startX >> 8);
        buffer[index++] = (byte) (startX);
        buffer[index++] = (byte) (startY >> 8);
        buffer[index++] = (byte) (startY);
        buffer[index++] = (byte) (endX >> 8);
        buffer[index++] = (byte) (endX);
        buffer[index++] = (byte) (endY >> 8);
        buffer[index++] = (byte) (endY);
        int imageFormat = scaleFactor << 4;
        imageFormat |= imageFormatId;
        imageFormat |= 0x20000;

        if (update) {
            imageFormat &= 0xFFFF7FFF;
            imageFormat |= 0x8000;
        }
        //设置block size
        imageFormat |= blockSize << 8;
        buffer[index++] = (byte) (imageFormat >> 24);
        buffer[index++] = (byte) (imageFormat >> 16);
        buffer[index++] = (byte) (imageFormat >> 8);
        buffer[index++] = (byte) (imageFormat);

        //send to server for sequence
        buffer[index++] = (byte) (this.sequence >> 24);
        buffer[index++] = (byte) (this.sequence >> 16);
        buffer[index++] = (byte) (this.sequence >> 8);
        buffer[index++] = (byte) (this.sequence);

        byte[] buf4 = new byte[16];
        buf4[0] = (byte) ((key.length) >> 24);
        buf4[1] = (byte) ((key.length) >> 16);
        buf4[2] = (byte) ((key.length) >> 8);
        buf4[3] = (byte) (key.length);

        System.arraycopy(buf4, 0, buffer, index,
            buf4.length);
        index += 16;
        //发送大小
        buffer[index++] = (byte) ((blockData.length + key.length) >> 24);
        buffer[index++] = (byte) ((blockData.length + key.length) >> 16);
        buffer[index++] = (byte) ((blockData.length + key.length) >> 8);
        buffer[index++] = (byte) (blockData.length + key.length);

        System.arraycopy(key, 0, buffer, index,
            key.length);
        index += key.length;
        System.arraycopy(blockData, 0, buffer, index, blockData.length);
        index += blockData.length;

        //发送给server
        sendFramed(buffer, buffer.length);
        logger.d("sendUpdateBlockByAES end");
    }

    public void sendJpegFrameEncrypted(byte[] data, int offset, short startX, short startY, short endX, short endY, int imageFormatId, int scaleFactor, int blockSize, boolean update) {

        if (data == null || data.length == 0) {
            logger.e("jpeg data is null");
            return;
        }
        if (ServerConnector.getInstance().rsaKeyReceived && ServerConnector.getInstance().rsaPublicKey != null) {
            sendUpdateBlockByAES(data, offset, startX, startY, endX, endY, imageFormatId, scaleFactor, blockSize, update);
            return;
        }
        int length;
        if (update) {
            length = data.length;
        } else {
            length = data.length - offset;
        }
        if (this.sequence == Integer.MAX_VALUE) {
            this.sequence = 0;
        } else {
            this.sequence++;
        }

        int index = 0;
        int total = 2 + 4 + 8 + 4 + 4 + 16 + 4 + length;

        byte[] buffer = new byte[total];
        buffer[index++] = (byte) 0x0A;//smartsdk
        buffer[index++] = (byte) 0xA3;//type
        buffer[index++] = (byte) 0;
        buffer[index++] = (byte) 0;
        buffer[index++] = (byte) 0;
        buffer[index++] = 0x20;//length

        buffer[index++] = (byte) (startX >> 8);
        buffer[index++] = (byte) (startX);

        buffer[index++] = (byte) (startY >> 8);
        buffer[index++] = (byte) (startY);

        buffer[index++] = (byte) (endX >> 8);
        buffer[index++] = (byte) (endX);

        buffer[index++] = (byte) (endY >> 8);
        buffer[index++] = (byte) (endY);
        int imageFormat = scaleFactor << 4;
        imageFormat |= imageFormatId;
        imageFormat |= 0x10000;
        imageFormat |= blockSize << 8;
        if (update) {
            imageFormat &= 0xFFFF7FFF;
            imageFormat |= 0x8000;
        }
        buffer[index++] = (byte) (imageFormat >> 24);
        buffer[index++] = (byte) (imageFormat >> 16);
        buffer[index++] = (byte) (imageFormat >> 8);
        buffer[index++] = (byte) (imageFormat);

        //send to server for sequence
        buffer[index++] = (byte) (this.sequence >> 24);
        buffer[index++] = (byte) (this.sequence >> 16);
        buffer[index++] = (byte) (this.sequence >> 8);
        buffer[index++] = (byte) (this.sequence);

        byte[] key = this.cipher.randomBytes(16);
        byte[] encrypt = this.cipher.encrypt(key);

        System.arraycopy(encrypt, 0, buffer, index,
            16);
        index += 16;
        //发送大小
        buffer[index++] = (byte) (length >> 24);
        buffer[index++] = (byte) (length >> 16);
        buffer[index++] = (byte) (length >> 8);
        buffer[index++] = (byte) (length);

        //进行异或计算
        int keylen = key.length;
        for (int i = update ? 0 : offset, j = 0; i < data.length; i++, j++) {
            data[i] = (byte) (data[i] ^ key[j % keylen]);
        }
        System.arraycopy(data, update ? 0 : offset, buffer, index, length);
        index += length;

        //发送给server
        sendFramed(buffer, buffer.length);
    }

    public void sendAesFrame(byte[] data, int offset, short startX, short startY, short endX, short endY, int blockSize, int previousSequence, boolean update) {

        if (data == null || data.length == 0) {
            logger.e("jpeg data is null");
            return;
        }

        String clientKey = UUID.randomUUID().toString().substring(0, 16);
        cipher.setKey(clientKey);

        byte[] key = RsaEncryptor.encryptRsa(ServerConnector.getInstance().rsaPublicKey.getModulus(), ServerConnector.getInstance().rsaPublicKey.getExponent(), clientKey);

        byte[] blockData;

        if (update) {
            blockData = this.cipher.encrypt(data);
        } else {
            blockData = this.cipher.encrypt(Arrays.copyOfRange(data, offset, data.length));
        }
        int length = blockData.length;

        int nextSequence;
        if (previousSequence == Integer.MAX_VALUE) {
            nextSequence = 0;
        } else {
            nextSequence = previousSequence + 1;
        }

        int index = 0;
        int total = 2 + 4 + 8 + 4 + 4 + 16 + 4 + key.length + length;
        byte[] buffer = new byte[total];
        buffer[index++] = (byte) 0x0A;//smartsdk
        buffer[index++] = (byte) 0xB3;//type
        buffer[index++] = (byte) 0;
        buffer[index++] = (byte) 0;
        buffer[index++] = (byte) 0;
        buffer[index++] = 0x20;//length

        buffer[index++] = (byte) (startX >> 8);
        buffer[index++] = (byte) (startX);

        buffer[index++] = (byte) (startY >> 8);
        buffer[index++] = (byte) (startY);

        buffer[index++] = (byte) (endX >> 8);
        buffer[index++] = (byte) (endX);

        buffer[index++] = (byte) (endY >> 8);
        buffer[index++] = (byte) (endY);
        int imageFormat = blockSize << 8;
        imageFormat |= 0x20000;
        if (update) {
            imageFormat |= 0x8000;
        }
        buffer[index++] = (byte) (imageFormat >> 24);
        buffer[index++] = (byte) (imageFormat >> 16);
        buffer[index++] = (byte) (imageFormat >> 8);
        buffer[index++] = (byte) (imageFormat);

        //send to server for sequence
        buffer[index++] = (byte) (nextSequence >> 24);
        buffer[index++] = (byte) (nextSequence >> 16);
        buffer[index++] = (byte) (nextSequence >> 8);
        buffer[index++] = (byte) (nextSequence);

        byte[] buf4 = new byte[16];
        buf4[0] = (byte) ((key.length) >> 24);
        buf4[1] = (byte) ((key.length) >> 16);
        buf4[2] = (byte) ((key.length) >> 8);
        buf4[3] = (byte) (key.length);

        System.arraycopy(buf4, 0, buffer, index,
            buf4.length);
        index += 16;
        //发送大小
        buffer[index++] = (byte) ((key.length + length) >> 24);
        buffer[index++] = (byte) ((key.length + length) >> 16);
        buffer[index++] = (byte) ((key.length + length) >> 8);
        buffer[index++] = (byte) (length + key.length);

        System.arraycopy(key, 0, buffer, index,
            key.length);
        index += key.length;
        System.arraycopy(blockData, 0, buffer, index, length);
        index += length;

        //发送给server
        sendFramed(buffer, buffer.length);
    }

    public void sendJpegFrame(byte[] data, int offset, short startX, short startY, short endX, short endY, int blockSize, int previousSequence, boolean update) {

        if (data == null || data.length == 0) {
            logger.e("jpeg data is null");
            return;
        }

        if (ServerConnector.getInstance().rsaKeyReceived && ServerConnector.getInstance().rsaPublicKey != null) {
            sendAesFrame(data, offset, startX, startY, endX, endY, blockSize, previousSequence, update);
            return;
        }

        int length;
        if (update) {
            length = data.length;
        } else {
            length = data.length - offset;
        }
        int nextSequence;
        if (previousSequence == Integer.MAX_VALUE) {
            nextSequence = 0;
        } else {
            nextSequence = previousSequence + 1;
        }

        int index = 0;
        int total = 2 + 4 + 8 + 4 + 4 + 16 + 4 + length;

        byte[] buffer = new byte[total];
        buffer[index++] = (byte) 0x0A;//smartsdk
        buffer[index++] = (byte) 0xB3;//type
        buffer[index++] = (byte) 0;
        buffer[index++] = (byte) 0;
        buffer[index++] = (byte) 0;
        buffer[index++] = 0x20;//length

        buffer[index++] = (byte) (startX >> 8);
        buffer[index++] = (byte) (startX);

        buffer[index++] = (byte) (startY >> 8);
        buffer[index++] = (byte) (startY);

        buffer[index++] = (byte) (endX >> 8);
        buffer[index++] = (byte) (endX);

        buffer[index++] = (byte) (endY >> 8);
        buffer[index++] = (byte) (endY);
        int imageFormat = blockSize << 8;
        imageFormat |= 0x10000;
        if (update) {
            imageFormat |= 0x8000;
        }
        buffer[index++] = (byte) (imageFormat >> 24);
        buffer[index++] = (byte) (imageFormat >> 16);
        buffer[index++] = (byte) (imageFormat >> 8);
        buffer[index++] = (byte) (imageFormat);

        //send to server for sequence
        buffer[index++] = (byte) (nextSequence >> 24);
        buffer[index++] = (byte) (nextSequence >> 16);
        buffer[index++] = (byte) (nextSequence >> 8);
        buffer[index++] = (byte) (nextSequence);

        byte[] key = this.cipher.randomBytes(16);

        System.arraycopy(this.cipher.encrypt(key), 0, buffer, index,
            16);
        index += 16;
        //发送大小
        buffer[index++] = (byte) (length >> 24);
        buffer[index++] = (byte) (length >> 16);
        buffer[index++] = (byte) (length >> 8);
        buffer[index++] = (byte) (length);

        //进行异或计算
        int keylen = key.length;
        for (int i = update ? 0 : offset, j = 0; i < data.length; i++, j++) {
            data[i] = (byte) (data[i] ^ key[j % keylen]);
        }
        System.arraycopy(data, update ? 0 : offset, buffer, index, length);
        index += length;

        //发送给server
        sendFramed(buffer, buffer.length);
    }

    @Override
    protected boolean readPacket(InputStream in) throws IOException {

        synchronized (in) {
            logger.d("Thread " + Thread.currentThread().getName() + " decodeServerMessage");
            boolean ret = true;
            byte[] buf2 = new byte[2];
            byte[] buf4 = new byte[4];
            byte[] buf1 = new byte[1];
            if (readFully(in, buf2, buf2.length)) {
                if (reader == null) {
                    reader = new DeviceInfo2();
                }
                short type = reader.readShort(buf2, 0);
                logger.d("VideoMessage Type is:" + type);
                switch (type) {
                    case 2609:
                        logger.d("TYPE_CLIENT_LOGIN_VIDEO");
                        if (!readFully(in, buf4, buf4.length)) {
                            ret = false;
                            break;
                        }
                        if (!readFully(in, buf2, buf2.length)) {
                            ret = false;
                            break;
                        }
                        short flag = reader.readShort(buf2, 0);
                        logger.d("client video login result:" + flag);
                        postFlag(flag);
                        break;
                    case 2722:
                        logger.d("TYPE_CLIENT_VIDEO_UPDATE_REQUEST");
                        if (!readFully(in, buf4, buf4.length)) {
                            ret = false;
                            break;
                        }
                        int status = reader.readInt(buf4, 0);

                        postUpdate(status);
                        break;
                    case 2724:
                        logger.d("TYPE_CLIENT_VIDEO_KEY_REQUEST");
                        String strEvent = readString(in);
                        MotionEventBean motionEvent = MotionEventBean.createFromJson(strEvent);
                        if (null == motionEvent) {
                            ret = false;
                            break;
                        }

                        int ac = motionEvent.getAction();
                        int x = motionEvent.getX();
                        int y = motionEvent.getY();
                        // 0: up, 1: down, 2: click (repeated up), 3: move
                        int touch = 3;

                        if (ac == lastAction && ac == DFW_SMARTCALLSDK_VIDEO_ACTION_TOUCH_UP) {
                            touch = 2;
                        } else {
                            switch (ac) {
                                case DFW_SMARTCALLSDK_VIDEO_ACTION_TOUCH_DOWN:
                                    touch = 1;
                                    break;
                                case DFW_SMARTCALLSDK_VIDEO_ACTION_TOUCH_UP:
                                    touch = 0;
                                    break;
                                default:
                                    touch = 3;
                                    break;
                            }
                        }

                        lastAction = ac;
                        postTouchEvent(touch, x, y);
                        break;
                    case 80:
                        logger.d("TYPE_CLIENT_VIDEO_QUALITY");
                        if (!readFully(in, buf1, buf1.length)) {
                            ret = false;
                            break;
                        }
                        int quality = buf1[0];
                        postQuality(quality);
                        break;
                    case 2726:
                        logger.d("TYPE_CLIENT_VIDEO_CMD");
                        if (!readFully(in, buf2, buf2.length)) {
                            ret = false;
                            break;
                        }
                        int command = reader.readShort(buf2, 0);
                        postCommand(command);
                        break;
                    case 2721:
                        logger.d("TYPE_CLIENT_VIDEO_INITIAL_RESPONSE");
                        onConnectionStateChanged(4);
                        break;
                    case 2725:
                        logger.d("TYPE_CLIENT_VIDEO_SPECIAL_KEY_REQUEST");
                        String strKey = readString(in);
                        NormalResultBean key = NormalResultBean.createFromJson(strKey, "key_code");
                        if (null == key) {
                            ret = false;
                            break;
                        }

                        //trigger event
                        postKeyEvent(key.getResult());
                        break;
                    case 2737:
                        logger.d("TYPE_CAMERA_DEVICEINFO_RESPONSE");
                        if (!readFully(in, buf4, buf4.length)) {
                            ret = false;
                            break;
                        }
                        int nLenCamera = reader.readInt(buf4, 0);
                        if (!readChunked(in, nLenCamera, null)) {
                            ret = false;
                            break;
                        }
                        onConnectionStateChanged(10);
                        break;
                    case 2738:
                        logger.d("TYPE_CAMERA_DEVICEINFO_RESPONSE_COUNTER");
                        if (!readFully(in, buf4, buf4.length)) {
                            ret = false;
                            break;
                        }
                        int nLenCntData = reader.readInt(buf4, 0);
                        int nRallNum = 0;
                        if (!readFully(in, buf4, 4)) {
                            ret = false;
                            break;
                        }
                        nRallNum = reader.readInt(buf4, 0);
                        nLenCntData = nLenCntData - 4;
                        if (nLenCntData > 0) {
                            if (!readChunked(in, nLenCntData, null)) {
                                ret = false;
                                break;
                            }
                        }
                        postDeviceCount(nRallNum);
                        break;

                    case 2741:
                        logger.d("TYPE_TAKE_PICTURE");
                        if (!readFully(in, buf4, buf4.length)) {
                            ret = false;
                            break;
                        }
                        int nLen = reader.readInt(buf4, 0);
                        if (!readChunked(in, nLen, null)) {
                            ret = false;
                            break;
                        }
                        onConnectionStateChanged(13);
                        break;
                    case 2742:
                        logger.d("TYPE_PROVIDER_CAMERA_CLOSE");
                        if (!readFully(in, buf4, buf4.length)) {
                            ret = false;
                            break;
                        }
                        int cb = reader.readInt(buf4, 0);
                        if (!readChunked(in, cb, null)) {
                            ret = false;
                            break;
                        }
                        onConnectionStateChanged(12);
                        break;
                    default:
                        logger.e("Receive Message Type Error......");
                        discardPacket(in);
                        break;
                }
            } else {
                ret = false;
            }

            return ret;
        }
    }

    public void setListener(VideoListener listener) {

        if (this.listener != listener) {
            this.listener = listener;
        }
    }

}
