/*
 * Builds and takes apart device frames for appliance messages. parcel lays out a frame with the
 * body starting at offset 10 and a checksum in the last byte. parse unwraps a raw frame into
 * command type and payload, then parseBody picks a concrete body class by a command key and
 * decodes the payload into it. getBody and getSubCmd are protected hooks that decide that choice.
 */
package com.branoro.msmartsdk.common.utils;

import com.branoro.msmartsdk.common.datas.DataBodyAppliances;
import com.branoro.msmartsdk.common.datas.DataBodyBytesAppliances;
import com.branoro.msmartsdk.common.datas.DataBodyDevAppliances;
import com.branoro.msmartsdk.common.datas.DataBodyDevBytesAppliances;
import com.branoro.msmartsdk.common.datas.DataMessageAppliances;
import com.branoro.msmartsdk.common.datas.IDataBodyDevAppliances;

public class DevBodyManager
    implements IDataBodyDevAppliances
{

    public DevBodyManager()
    {
    }

    /**
     * The protocol byte sits at index 8 and the type byte, read by getDevType, at index 2; both
     * return -1 for a null frame.
     */
    protected static byte getDevProtocol(byte frame[])
    {
        byte protocol;
        if(frame != null)
            protocol = frame[8];
        else
            protocol = -1;
        return protocol;
    }

    protected static byte getDevType(byte frame[])
    {
        byte type;
        if(frame != null)
            type = frame[2];
        else
            type = -1;
        return type;
    }

    public static byte[] parcel(DataMessageAppliances dataMessageA)
    {
        int i;
        byte frame[];
       byte[] body = dataMessageA.mDataBody.toBytes();
        // With no body the frame is 12 bytes with a zero at index 10. Otherwise it is the body
        // length plus 11 bytes, with the body copied in from index 10 and the last byte left for
        // the checksum.
        if(body == null)
        {
            i = 11;
            frame = new byte[i+1];
            frame[10] = 0;
        } else
        {
            i = body.length + 11;
            frame = new byte[i];
            System.arraycopy(body, 0, frame, 10, body.length);
        }
        frame[0] = (byte) -86;
        String deviceId = dataMessageA.mDeviceID;
        int idLength;
        int bodyLength;
        int checksum;
        if(deviceId != null)
            idLength = Util.hexStringToBytes(deviceId).length;
        else
            idLength = 0;
        if(body != null)
            bodyLength = body.length;
        else
            bodyLength = 1;
        // Example: a 3-byte body and no device id give frame[1] = 0 + 4 + 3 = 7 in a 14-byte
        // frame; with no body, bodyLength counts as 1.
        frame[1] = (byte)(idLength + 4 + bodyLength);
        frame[2] = dataMessageA.mDeviceType;
        frame[9] = ((DataBodyDevAppliances)dataMessageA.mDataBody).mCommandType;
        checksum = 0;

        // Sums bytes 1 up to the one before the last and stores the two's complement, so those
        // bytes plus the checksum add to zero modulo 256; a sum of 0x13 stores 0xED.
        int end = frame.length - 1;
       for (int index = 1; index < end ; index++){
            checksum += frame[index];
       }
        frame[frame.length - 1] = (byte)(checksum = ~checksum + 1);
        return frame;
    }

    protected DataBodyDevAppliances getBody(int i, byte byte0)
    {
        return DataBodyDevAppliances.getBody(i);
    }

    /**
     * The base version returns 0, so the lookup key in parseBody is just the command type.
     */
    protected short getSubCmd(byte abyte0[], byte byte0)
    {
        return 0;
    }

    public DataBodyAppliances parse(DataMessageAppliances dataMessageA)
    {
        byte frame[];
        if(dataMessageA.mDataBody instanceof DataBodyBytesAppliances)
            frame = ((DataBodyBytesAppliances)dataMessageA.mDataBody).mBytes;
        else
        if(dataMessageA.mDataBody instanceof DataBodyDevBytesAppliances)
            frame = ((DataBodyDevBytesAppliances)dataMessageA.mDataBody).mBytes;
        else
            frame = null;
        // Only a raw frame body is unwrapped here; a body that is already
        // DataBodyDevBytesAppliances goes straight to parseBody, and any other type makes
        // parseBody return null.
        if(dataMessageA.mDataBody instanceof DataBodyBytesAppliances)
        {
            dataMessageA.mDeviceType = getDevType(frame);
            dataMessageA.mDeviceProtocol = getDevProtocol(frame);
            byte commandType;
            byte payload[];
            DataBodyDevBytesAppliances databodydevbytesappliances;
            if(frame != null && frame.length > 11)
                commandType = frame[9];
            else
                commandType = -1;
            // Frames of 11 bytes or fewer give command type -1 and a null payload. Longer frames
            // take index 9 as the command type and bytes from index 10 up to, but not including,
            // the last; a 14-byte frame yields 3 payload bytes.
            if(frame != null && frame.length > 11)
            {
                payload = new byte[frame.length-2-9];
                System.arraycopy(frame, 10, payload, 0, frame.length-2-9);
            } else
            {
                payload = null;
            }
            databodydevbytesappliances = new DataBodyDevBytesAppliances();
            databodydevbytesappliances.mCommandType = commandType;
            databodydevbytesappliances.mBytes = payload;
            dataMessageA.mDataBody = databodydevbytesappliances;
        }
       return parseBody(dataMessageA);
    }

      protected DataBodyDevAppliances parseBody(DataMessageAppliances dataMessageA)
    {
        Object obj = null;
        int x;
        if(dataMessageA.mDataBody instanceof DataBodyDevBytesAppliances)
        {
            DataBodyDevBytesAppliances databodydevbytesappliances = (DataBodyDevBytesAppliances)dataMessageA.mDataBody;
            byte byte0 = dataMessageA.mDeviceProtocol;
            int subCmd = getSubCmd(databodydevbytesappliances.mBytes, byte0);
            // The sub-command sits above the 8-bit command type; sub-command 1 with command 0x02
            // gives key 0x0102.
            int command = subCmd << 8;
            int mCommandType = databodydevbytesappliances.mCommandType;
            x = command | mCommandType;
            DataBodyDevAppliances databodydevappliances = getBody(x, dataMessageA.mDeviceProtocol);
            obj = databodydevappliances;
            if(databodydevappliances != null)
            {
                ((DataBodyDevAppliances) (obj)).mCommandType = databodydevbytesappliances.mCommandType;
                ((DataBodyDevAppliances) (obj)).setBytes(databodydevbytesappliances.mBytes);
                // The message body becomes the toObject result, while the method returns the
                // instance found by getBody; null comes back when no body class matches the key.
                dataMessageA.mDataBody = ((DataBodyDevAppliances) (obj)).toObject(databodydevbytesappliances.mBytes);
            }
        }
        return ((DataBodyDevAppliances) (obj));
    }
}
