/*
 * Builds and parses the appliance frame: a 40-byte header, then the body, then a 16-byte trailer
 * that holds an MD5 signature when signing is on. The outgoing methods (toBytes, encryptString,
 * getWanEncrypt, getHeartBeatBytes) fill the instance fields and set length to 56 plus the body
 * length. They then serialize with buildPacket or buildSignedPacket, and the WAN variants turn the
 * bytes into a decimal string and AES-encrypt it. The incoming methods (fromBytes, decryptString,
 * getWanDecrypt) read the device id, message id and type from fixed offsets, cut out the body and
 * hand it to BodyManager.parse. A static counter supplies message ids shared by all instances.
 */
package com.branoro.msmartsdk.common.utils;

import com.branoro.msmartsdk.common.datas.DataBodyBytesAppliances;
import com.branoro.msmartsdk.common.datas.DataMessageAppliances;

import java.util.Arrays;
import java.util.Calendar;

/**
 * The instance fields are the frame being built, and every build method shares them. A call
 * overwrites only what it sets, so the rest keep values from earlier calls on the same instance:
 * macAddress and extra always, and in getHeartBeatBytes also the flags, message id, status and the
 * encrypt and sign flags.
 */
public class MessageManager {

    /**
     * Passed as the second argument to daesWithKey in decryptString and encryptString to derive
     * the AES key that is actually used.
     */
    public static final String APP_KEY = "YOUR_APP_KEY";
    protected static final short TIMEOUT_LAN = 10;
    protected static final short TIMEOUT_WAN = 10;
    /**
     * The sign and encrypt flags share header byte 3. The encrypt flag fills the low nibble and
     * the sign flag is shifted into the high nibble, so AES128 with MD5 gives 0x11, and fromBytes
     * reads the encrypt flag back with & 0x0f.
     */
    protected static final byte SING_FLAG_NULL = 0x0;
    protected static final byte SING_FLAG_MD5 = 0x1;
    protected static final byte ENCRYPT_FLAG_NULL = 0x0;
    protected static final byte ENCRYPT_FLAG_AES128 = 0x1;
    /**
     * Stored in bit 0 of flags by toBytes; bit 1 is set separately.
     */
    protected static final byte DIRECT_LAN = 0x0;
    protected static final byte DIRECT_WAN = 0x1;


    /******************* Field ***********************************************************************
     * 帧格式
     */

    // 标志 固定0x5A5A
    private short magic;

    // 版本 01
    private byte version;

    // 加解密方式 0x00=不加密，0x01=AES128 默认AES128
    // 签名计算方式 0x0=不加签，0x01=MD5
    // 分装 2个flag
    private byte encryptFlag;
    private byte signFlag;

    // 报文长度 所有数据包括签名的长度
    private short length;

    // 报文类型  2个字节
    private short messageType;

    // 报文流水号， 1~32767 循环使用
    private int messageId;


    //时间戳
    private long timestamp;//8 bytes

    // 超时  局域网与广域网默认均为10秒
    private short timeout;

    // 设备内部网络的物理地址
    private byte[] macAddress = new byte[6];

    // 设备ID
    private byte[] deviceIdBytes = new byte[6];

    // 消息状态
    private short status;

    // 报文类型与加密算法标志
    //  *bit0: 0x0=局域网传输，0x1=广域网传输
    private byte flags;


    // 扩展属性 预留3bytes
    private byte[] extra = new byte[3];

    /**
     * Placed at offset 40; its length sets both the frame length and where the 16-byte trailer
     * starts.
     */
    private byte[] body;

    // 查找帧头 0x5A5A 的位置
    public static int GetMessageHeader(byte[] message) {
        // Returns the index of the first byte of the first 0x5A 0x5A pair, or -1. For example,
        // {0x00, 0x5A, 0x5A, ...} gives 1, and fromBytes accepts only 0. An array shorter than 2
        // cannot hold the pair.
        if (message == null || message.length < 2) {
            return -1;
        }
        // Starting at 1 keeps message[i - 1] in range.
        for (int i = 1; i < message.length; i++) {
            if (message[i] == (byte) 0x5A && message[i - 1] == (byte) 0x5A) {
                return i - 1;
            }
        }
        return -1;
    }


    /**
     * Reads header bytes 4 and 5, where buildPacket writes the length. It returns 0 for null or
     * for arrays shorter than 6, so a 0 result looks the same as a frame that stores 0.
     */
    public static short GetMessageLength(byte[] message) {
        short length = 0;
        if (message != null && message.length >= 6) {
            byte[] bs = new byte[2];
            bs[0] = message[4];
            bs[1] = message[5];
            length = Util.byteToShort(bs);
        }
        return length;
    }


    /**
     * Packs local time into 8 bytes, most significant slot first: bs[7] holds the first two year
     * digits, bs[6] the last two, then month, day, hour, minute and second, with the millisecond
     * cast to a byte in bs[0]. Util.bytesToLong turns this into the long written at header offset
     * 12.
     */
    private static long buildTimestamp() {
        long time = 0;
        byte[] bs = new byte[8];
        Calendar localTime = Calendar.getInstance();
        String year = String.valueOf(localTime.get(Calendar.YEAR));
        bs[7] = (byte) Integer.parseInt(year.substring(0, 2));
        bs[6] = (byte) Integer.parseInt(year.substring(2, 4));
        // Calendar months start at 0, hence +1, so January is stored as 1.
        bs[5] = (byte) (localTime.get(Calendar.MONTH) + 1);
        bs[4] = (byte) localTime.get(Calendar.DATE);
        bs[3] = (byte) localTime.get(Calendar.HOUR_OF_DAY);
        bs[2] = (byte) localTime.get(Calendar.MINUTE);
        bs[1] = (byte) localTime.get(Calendar.SECOND);
        bs[0] = (byte) localTime.get(Calendar.MILLISECOND);

        time = Util.bytesToLong(bs);
        return time;
    }

    /**
     * With AES128, only the first bodyLength bytes are passed to eaes32WithoutKey; any other flag
     * returns the same array, not a copy.
     */
    private static byte[] encryptBody(byte encryptFlag, byte[] body, int bodyLength) {
        byte[] data = null;
        if (encryptFlag == ENCRYPT_FLAG_AES128) {
            byte[] encryptData = Arrays.copyOfRange(body, 0, bodyLength);
            data = EncodeAndDecodeUtils.getInstance().eaes32WithoutKey(encryptData);
        } else {
            data = body;
        }
        return data;
    }

    /**
     * Takes the bytes between the 40-byte header and the 16-byte trailer; for example, a 72-byte
     * frame yields a 16-byte body from offset 40. Callers check for at least 56 bytes first,
     * because a shorter array would give a negative size.
     */
    private static byte[] extractBody(byte[] message) {
        byte[] body = null;
        if (message == null) {
            body = null;
        } else {
            body = new byte[message.length - 40 - 16];
            System.arraycopy(message, 40, body, 0, message.length - 40 - 16);
        }
        return body;
    }

    /**
     * The length is header 40 plus body plus trailer 16, so a 16-byte body gives 72. The sum is
     * cast to short, and body must not be null.
     */
    private static short calcLength(byte[] body) {
        short length = 0;
        length = (short) (40 + body.length);
        length += 16;
        return length;
    }

    /**
     * Needs length already set, since both the array size and the trailer position come from it.
     * Header offsets: magic 0, version 2, flag nibbles 3, length 4, type 6, message id 8,
     * timestamp 12, device id 20, timeout 26, MAC 28, status 34, flags 36, extra 37, body 40.
     */
    private byte[] buildSignedPacket() {
        byte[] message = new byte[length];

        byte[] magicBytes = Util.shortToByte(magic);
        System.arraycopy(magicBytes, 0, message, 0, magicBytes.length);
        message[2] = version;
        message[3] = (byte) (encryptFlag | (signFlag << 4));
        byte[] lengthBytes = Util.shortToByte(length);
        System.arraycopy(lengthBytes, 0, message, 4, lengthBytes.length);
        byte[] messageTypeBytes = Util.shortToByte(messageType);
        System.arraycopy(messageTypeBytes, 0, message, 6, messageTypeBytes.length);
        byte[] messageIdBytes = Util.intToBytes(messageId);
        System.arraycopy(messageIdBytes, 0, message, 8, messageIdBytes.length);
        byte[] timestampBytes = Util.longToBytes(timestamp);
        System.arraycopy(timestampBytes, 0, message, 12, timestampBytes.length);
        System.arraycopy(deviceIdBytes, 0, message, 20, deviceIdBytes.length);
        byte[] timeoutBytes = Util.shortToByte(timeout);
        System.arraycopy(timeoutBytes, 0, message, 26, timeoutBytes.length);
        // Right-aligns the MAC in its 6-byte slot, which ends at offset 34; a full 6-byte MAC
        // lands at 28.
        System.arraycopy(macAddress, 0, message, 28 + 6 - macAddress.length, macAddress.length);
        byte[] statusBytes = Util.shortToByte(status);
        System.arraycopy(statusBytes, 0, message, 34, statusBytes.length);
        message[36] = flags;
        System.arraycopy(extra, 0, message, 37, extra.length);
        System.arraycopy(body, 0, message, 40, body.length);

        byte[] sing = null;
        // The MD5 covers the header plus the body (the first 40 + body.length bytes) and is
        // written right after the body. With signing off, the trailer stays zero.
        if (signFlag == SING_FLAG_MD5) {
            byte[] md5WithoutKey = Arrays.copyOfRange(message, 0, 40 + body.length);
            sing = EncodeAndDecodeUtils.getInstance().emd5WithoutKey(md5WithoutKey);
        }

        if (sing != null) {
            System.arraycopy(sing, 0, message, 40 + body.length, sing.length);
        }
        return message;
    }

    /**
     * Same layout as buildSignedPacket but never signs, so the 16 trailer bytes stay zero even
     * when signFlag is MD5.
     */
    private byte[] buildPacket() {
        byte[] message = new byte[length];
        byte[] magicBytes = Util.shortToByte(magic);
        System.arraycopy(magicBytes, 0, message, 0, magicBytes.length);
        message[2] = version;
        message[3] = (byte) (encryptFlag | (signFlag << 4));
        byte[] lengthBytes = Util.shortToByte(length);
        System.arraycopy(lengthBytes, 0, message, 4, lengthBytes.length);
        byte[] messageTypeBytes = Util.shortToByte(messageType);
        System.arraycopy(messageTypeBytes, 0, message, 6, messageTypeBytes.length);
        byte[] messageIdBytes = Util.intToBytes(messageId);
        System.arraycopy(messageIdBytes, 0, message, 8, messageIdBytes.length);
        byte[] timestampBytes = Util.longToBytes(timestamp);
        System.arraycopy(timestampBytes, 0, message, 12, timestampBytes.length);
        System.arraycopy(deviceIdBytes, 0, message, 20, deviceIdBytes.length);
        byte[] timeoutBytes = Util.shortToByte(timeout);
        System.arraycopy(timeoutBytes, 0, message, 26, timeoutBytes.length);
        System.arraycopy(macAddress, 0, message, 28 + 6 - macAddress.length, macAddress.length);
        byte[] statusBytes = Util.shortToByte(status);
        System.arraycopy(statusBytes, 0, message, 34, statusBytes.length);
        message[36] = flags;
        System.arraycopy(extra, 0, message, 37, extra.length);
        System.arraycopy(body, 0, message, 40, body.length);
        return message;
    }

    public static String getDeviceId(byte[] message) {
        // The device id is the 6 bytes at offset 20, returned as a hex string, so the array must
        // reach offset 26.
        if (message == null || message.length < 26) {
            return null;
        }
        byte[] deviceidBytes = new byte[6];
        System.arraycopy(message, 20, deviceidBytes, 0, 6);
        return Util.bytesToHexString(deviceidBytes);
    }


    /**
     * Static, so every instance draws ids from one sequence.
     */
    private static short messageIdCounter = 0;

    /**
     * 获取协议报文流水号
     */
    protected static short getMessageId() {
        // Yields 1, 2, ... 32767 and then 1 again, so 0 is only the starting state and is never
        // returned.
        if (messageIdCounter == Short.MAX_VALUE) {
            messageIdCounter = 1;
        } else {
            messageIdCounter++;
        }
        return messageIdCounter;
    }

    /**
     * AES128解密，广域网
     */
    protected String decodeAES128(String message, String key) {
        // Any exception from decodeAES is printed and turned into a null result.
        try {
            return EncodeAndDecodeUtils.getInstance().decodeAES(message, key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * AES128解密，广域网
     *
     * @param message The encrypted data
     * @return 解密后的数据
     */
    public DataMessageAppliances decryptString(String message, String key) {
        DataMessageAppliances entity = null;
        // Decrypts with a key derived from key and APP_KEY, turns the decimal string back into
        // bytes, and needs at least 56 bytes for the header and trailer. It does not check the
        // 0x5A5A header and passes the body on as it stands.
        if (message == null || key == null) {
            return null;
        }
        byte[] bs = Util.decStringToBytes(decodeAES128(message, EncodeAndDecodeUtils.getInstance().daesWithKey(key, APP_KEY)));
        if (bs == null || bs.length < 56) {
            return null;
        }
        entity = new DataMessageAppliances();
        entity.mDeviceID = getDeviceId(bs);
        // 2.获取流水号
        byte[] messageIdBytes = new byte[4];
        // The message id sits at offset 8 and the type at offset 6, matching buildPacket.
        System.arraycopy(bs, 8, messageIdBytes, 0, 4);
        short mesageId = Util.byteToShort(messageIdBytes);
        entity.mMessageId = mesageId;
        // 3.获取消息类型
        byte[] messageTypeByte = new byte[2];
        System.arraycopy(bs, 6, messageTypeByte, 0, 2);
        entity.mMessageType = Util.byteToShort(messageTypeByte);
        // 4.获取加密算法
        byte[] des = new byte[1];
        System.arraycopy(bs, 3, des, 0, 1);

        // 5.获取消息内容
        byte[] body = extractBody(bs);

        DataBodyBytesAppliances dbb = new DataBodyBytesAppliances();
        dbb.mBytes = body;
        entity.mDataBody = dbb;
        // The result of parse is not used; the entity passed in is what gets returned.
        new BodyManager().parse(entity);
        return entity;
    }

    /**
     * AES128加密，广域网
     */
    protected String encodeAES128(String message, String key) {
        String encodeAESkey = null;
        // Exceptions are printed and null is returned.
        try {
            encodeAESkey = EncodeAndDecodeUtils.getInstance().encodeAES(message, key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encodeAESkey;
    }

    /**
     * AES128加密，广域网
     */
    public String encryptString(byte[] body, String devck, String productkey) {
        String message = null;
        // devck is a decimal string that is converted to hex and then to bytes. The frame uses
        // type 0x0020, the next counter id and the WAN timeout. It is built unsigned by
        // buildPacket, written out as a decimal string and AES-encrypted with the key derived from
        // productkey and APP_KEY.
        if (body == null || devck == null) {
            return null;
        }
        String realkey = EncodeAndDecodeUtils.getInstance().daesWithKey(productkey, APP_KEY);
        byte[] deviceid = Util.hexStringToBytes(Util.decToHexString(devck));
        magic = (short) 0x5A5A;
        version = (byte) 0x01;
        encryptFlag = (byte) 0x01;
        signFlag = (byte) 0x01;
        messageType = 0x0020;
        messageId = getMessageId();
        timestamp = buildTimestamp();
        timeout = TIMEOUT_WAN;
        this.deviceIdBytes = deviceid;
        status = 0;
        // Flags are only OR-ed in, so bit 1 gets set and bits from earlier calls stay.
        flags |= 0x0;
        flags |= (byte) (0x1 << 1);

        this.body = body;

        length = calcLength(this.body);
        String data = Util.bytesToDecString(buildPacket());
        message = encodeAES128(data, realkey);
        return message;

    }

    public DataMessageAppliances fromBytes(byte[] message) {
        DataMessageAppliances messageEntity = null;
        // Only frames of at least 56 bytes that start with 0x5A5A are parsed; anything else gives
        // null.
        if (message != null && message.length >= 56 && GetMessageHeader(message) == 0) {
            messageEntity = new DataMessageAppliances();
            messageEntity.mDeviceID = getDeviceId(message);
            // 2.获取流水号
            byte[] messageIdBytes = new byte[4];
            System.arraycopy(message, 8, messageIdBytes, 0, 4);
            short s = Util.byteToShort(messageIdBytes);
            messageEntity.mMessageId = s;
            // 3.获取消息类型
            byte[] messageTypeByte = new byte[2];
            System.arraycopy(message, 6, messageTypeByte, 0, 2);
            s = Util.byteToShort(messageTypeByte);
            messageEntity.mMessageType = s;
            // 4.获取加密算法(如果需要body部分需要解密时，进行解密)
            byte[] flagBytes = new byte[1];
            System.arraycopy(message, 3, flagBytes, 0, 1);
            // The low nibble of byte 3 is the encrypt flag. With AES128, the body is decrypted by
            // daes32WithoutKey before parsing, the counterpart of encryptBody.
            byte encryptFlag = (byte) (flagBytes[0] & 0x0f);
            // 5.获取消息内容
            byte[] body = extractBody(message);
            int bodyLen = body.length;
            if (encryptFlag == ENCRYPT_FLAG_AES128) {
                byte[] deencryptData = Arrays.copyOfRange(body, 0, bodyLen);
                body = EncodeAndDecodeUtils.getInstance().daes32WithoutKey(deencryptData);
            }

            DataBodyBytesAppliances dbb = new DataBodyBytesAppliances();
            dbb.mBytes = body;
            messageEntity.mDataBody = dbb;
            new BodyManager().parse(messageEntity);
        }
        return messageEntity;
    }

    public byte[] getHeartBeatBytes(String deviceid) {
        // A one-byte zero body gives a 57-byte frame of type 0x007B, built unsigned. The device id
        // comes from decStringToBytes.
        if (deviceid == null) {
            return null;
        }
        magic = (short) 0x5A5A;
        version = (byte) 0x01;
        timestamp = buildTimestamp();
        timeout = TIMEOUT_LAN;
        this.deviceIdBytes = Util.decStringToBytes(deviceid);
        this.body = new byte[1];
        this.messageType = 0x007B;
        length = calcLength(this.body);
        return buildPacket();
    }

    public int getMessageFlag() {
        // Returns the message id of the latest frame this instance built, whether it came from the
        // counter or from a caller's flag.
        return messageId;
    }

    /**
     * AES128解密，广域网
     */
    public DataMessageAppliances getWanDecrypt(String message) {
        DataMessageAppliances dataMessage = null;
        if (message == null) {
            return null;
        }
        // Parses like decryptString but decrypts with Util.decodeAES128, which takes no key. The
        // body is cut between header and trailer inline, just as extractBody does.
        byte[] bs = Util.decStringToBytes(Util.decodeAES128(message));
        if (bs == null || bs.length < 56) {
            return null;
        }
        dataMessage = new DataMessageAppliances();
        dataMessage.mDeviceID = getDeviceId(bs);
        // 2.获取流水号
        byte[] messageIdBytes = new byte[4];
        System.arraycopy(bs, 8, messageIdBytes, 0, 4);
        short mesageId = Util.byteToShort(messageIdBytes);
        dataMessage.mMessageId = mesageId;
        // 3.获取消息类型
        byte[] messageTypeByte = new byte[2];
        System.arraycopy(bs, 6, messageTypeByte, 0, 2);
        dataMessage.mMessageType = Util.byteToShort(messageTypeByte);
        // 4.获取加密算法
        byte[] des = new byte[1];
        System.arraycopy(bs, 3, des, 0, 1);

        byte[] body = new byte[bs.length - 40 - 16];
        System.arraycopy(bs, 40, body, 0, bs.length - 40 - 16);

        DataBodyBytesAppliances dbb = new DataBodyBytesAppliances();
        dbb.mBytes = body;
        dataMessage.mDataBody = dbb;
        new BodyManager().parse(dataMessage);
        return dataMessage;
    }

    /**
     * AES128加密，广域网 内部使用
     */
    public String getWanEncrypt(String deviceid, byte[] body, int flag) {

        String message = null;
        if (body == null || deviceid == null) {
            return null;
        }
        // The caller's flag becomes the message id instead of the counter. 56 + body length is the
        // same total calcLength gives, and the packet is encrypted with Util.encodeAES128 rather
        // than a derived key.
        byte[] deviceidBytes = Util.hexStringToBytes(Util.decToHexString(deviceid));
        magic = (short) 0x5A5A;
        version = (byte) 0x01;
        encryptFlag = (byte) 0x01;
        signFlag = (byte) 0x01;
        messageType = 0x0020;
        messageId = flag;
        timestamp = buildTimestamp();
        timeout = TIMEOUT_WAN;
        this.deviceIdBytes = deviceidBytes;
        status = 0;

        flags |= 0x0;
        flags |= 0x1 << 1;

        this.body = body;
        length = (short) (56 + this.body.length);
        String data = Util.bytesToDecString(buildPacket());
        message = Util.encodeAES128(data);
        return message;
    }

    public byte[] toBytes(DataMessageAppliances messageEntity, boolean isLan) {
        int flag = isLan ? DIRECT_LAN : DIRECT_WAN;
        // A null entity, body or device id, or an empty device id, returns null before any field
        // changes.
        if (messageEntity == null || messageEntity.mDataBody == null || messageEntity.mDeviceID == null || messageEntity.mDeviceID.isEmpty()) {
            return null;
        }
        magic = (short) 0x5A5A;
        version = (byte) 0x01;
        encryptFlag = ENCRYPT_FLAG_AES128;
        signFlag = SING_FLAG_MD5;
        messageType = messageEntity.mMessageType;
        // The new counter id is stored in both the frame and the entity, so the caller learns
        // which id was sent.
        messageId = messageEntity.mMessageId = getMessageId();
        timestamp = buildTimestamp();
        timeout = TIMEOUT_LAN;
        this.deviceIdBytes = Util.hexStringToBytes(messageEntity.mDeviceID);
        status = 0;
        flags |= flag;
        // Bit 1 of flags is set for every message type except 0x06 and 0x40.
        flags |= ((messageEntity.mMessageType != 0x06 && messageEntity.mMessageType != 0x40) ? 0x02 : 0x0);

        this.body = new BodyManager().parcel(messageEntity);


        // Only LAN bodies go through encryptBody; WAN bodies stay as BodyManager.parcel returned
        // them. Both are MD5-signed.
        if (isLan) {
            this.body = encryptBody(encryptFlag, body, body.length);
        }
        length = calcLength(this.body);
        return buildSignedPacket();
    }


    public byte[] toBytes(byte[] body, String devck, int flag) {

        if (body == null || devck == null) {
            return null;
        }
        // Builds a LAN frame of type 0x0020 carrying the caller's id, with devck as a decimal
        // string as in encryptString. The body is always AES-encrypted and the frame signed.
        byte[] deviceid = Util.hexStringToBytes(Util.decToHexString(devck));
        magic = (short) 0x5A5A;
        version = (byte) 0x01;
        encryptFlag = ENCRYPT_FLAG_AES128;
        signFlag = SING_FLAG_MD5;
        messageType = 0x0020;
        messageId = flag;
        timestamp = buildTimestamp();
        timeout = TIMEOUT_LAN;
        this.deviceIdBytes = deviceid;
        status = 0;
        flags |= DIRECT_LAN;
        flags |= 0x1 << 1;

        this.body = body;

        this.body = encryptBody(encryptFlag, this.body, this.body.length);
        length = calcLength(this.body);
        return buildSignedPacket();
    }


}
