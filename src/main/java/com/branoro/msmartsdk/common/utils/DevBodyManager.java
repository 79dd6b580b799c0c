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
     * Reads the protocol byte at offset 8 of a raw frame; null gives -1, and a frame shorter than
     * 9 bytes throws.
     */
    protected static byte getDevProtocol(byte abyte0[])
    {
        byte byte0;
        if(abyte0 != null)
            byte0 = abyte0[8];
        else
            byte0 = -1;
        return byte0;
    }

    /**
     * Device type sits at offset 2 of the raw frame.
     */
    protected static byte getDevType(byte abyte0[])
    {
        byte byte0;
        if(abyte0 != null)
            byte0 = abyte0[2];
        else
            byte0 = -1;
        return byte0;
    }

    /**
     * Builds a frame: 0xAA at 0, length at 1, device type at 2, command at 9, body from 10, and a
     * checksum as the last byte.
     */
    public static byte[] parcel(DataMessageAppliances dataMessageA)
    {
        int i;
        byte abyte0[];
       byte[] abyte1 = dataMessageA.mDataBody.toBytes();
        if(abyte1 == null)
        {
            // With no body, one zero payload byte is written at offset 10 so the frame is 12
            // bytes.
            i = 11;
            abyte0 = new byte[i+1];
            abyte0[10] = 0;
        } else
        {
            i = abyte1.length + 11;
            abyte0 = new byte[i];
            System.arraycopy(abyte1, 0, abyte0, 10, abyte1.length);
        }
        abyte0[0] = (byte) -86;
        String s = dataMessageA.mDeviceID;
        int j;
        int k;
        int i1;
        if(s != null)
            j = Util.hexStringToBytes(s).length;
        else
            j = 0;
        if(abyte1 != null)
            k = abyte1.length;
        else
            k = 1;
        // Length byte is device-ID byte count + 4 + body length; a 16-byte body with no ID gives
        // 20.
        abyte0[1] = (byte)(j + 4 + k);
        abyte0[2] = dataMessageA.mDeviceType;
        // The body must be a DataBodyDevAppliances, or this cast throws; BodyManager routes only
        // such bodies here.
        abyte0[9] = ((DataBodyDevAppliances)dataMessageA.mDataBody).mCommandType;
        i1 = 0;

        int j1 = abyte0.length - 1;
       // Sums bytes 1 through length-2, skipping the 0xAA start byte and the checksum slot.
       for (int i2 = 1; i2 < j1 ; i2++){
            i1 += abyte0[i2];
       }
        // Two's complement of the sum, so the summed bytes plus the checksum equal 0 mod 256; a
        // sum of 0x13 gives 0xED.
        abyte0[abyte0.length - 1] = (byte)(i1 = ~i1 + 1);
        return abyte0;
    }

    protected DataBodyDevAppliances getBody(int i, byte byte0)
    {
        return DataBodyDevAppliances.getBody(i);
    }

    /**
     * Base version always gives 0; subclasses may derive a sub-command from the body.
     */
    protected short getSubCmd(byte abyte0[], byte byte0)
    {
        return 0;
    }

    /**
     * Raw frames are first split into command type and payload, then turned into a typed body.
     */
    public DataBodyAppliances parse(DataMessageAppliances dataMessageA)
    {
        byte abyte0[];
        if(dataMessageA.mDataBody instanceof DataBodyBytesAppliances)
            abyte0 = ((DataBodyBytesAppliances)dataMessageA.mDataBody).mBytes;
        else
        if(dataMessageA.mDataBody instanceof DataBodyDevBytesAppliances)
            abyte0 = ((DataBodyDevBytesAppliances)dataMessageA.mDataBody).mBytes;
        else
            abyte0 = null;
        if(dataMessageA.mDataBody instanceof DataBodyBytesAppliances)
        {
            dataMessageA.mDeviceType = getDevType(abyte0);
            dataMessageA.mDeviceProtocol = getDevProtocol(abyte0);
            byte byte0;
            byte abyte1[];
            DataBodyDevBytesAppliances databodydevbytesappliances;
            // Frames of 11 bytes or fewer get command -1 and a null payload.
            if(abyte0 != null && abyte0.length > 11)
                byte0 = abyte0[9];
            else
                byte0 = -1;
            if(abyte0 != null && abyte0.length > 11)
            {
                // The payload skips the 10 header bytes and the trailing checksum byte, so a
                // 20-byte frame gives a 9-byte payload.
                abyte1 = new byte[abyte0.length-2-9];
                System.arraycopy(abyte0, 10, abyte1, 0, abyte0.length-2-9);
            } else
            {
                abyte1 = null;
            }
            databodydevbytesappliances = new DataBodyDevBytesAppliances();
            databodydevbytesappliances.mCommandType = byte0;
            databodydevbytesappliances.mBytes = abyte1;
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
            // The body key packs the sub-command into the high byte and the command type into the
            // low byte; sub 0x01 with command 0x03 gives 0x0103.
            int command = subCmd << 8;
            int mCommandType = databodydevbytesappliances.mCommandType;
            // Command type is a sign-extended byte, so a negative value sets all high bits and
            // hides the sub-command.
            x = command | mCommandType;
            DataBodyDevAppliances databodydevappliances = getBody(x, dataMessageA.mDeviceProtocol);
            obj = databodydevappliances;
            if(databodydevappliances != null)
            {
                ((DataBodyDevAppliances) (obj)).mCommandType = databodydevbytesappliances.mCommandType;
                ((DataBodyDevAppliances) (obj)).setBytes(databodydevbytesappliances.mBytes);
                // The message body becomes whatever toObject returns, which may differ from the
                // body looked up.
                dataMessageA.mDataBody = ((DataBodyDevAppliances) (obj)).toObject(databodydevbytesappliances.mBytes);
            }
        }
        return ((DataBodyDevAppliances) (obj));
    }
}
