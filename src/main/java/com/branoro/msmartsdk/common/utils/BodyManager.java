/*
 * Encodes and decodes appliance message bodies by choosing between device-level and network-level
 * handling. parcel chooses by the runtime type of the body. parse chooses by the message type code
 * and, when decoding succeeds, writes the decoded body back onto the message.
 */
package com.branoro.msmartsdk.common.utils;

import com.branoro.msmartsdk.common.datas.DataBodyAppliances;
import com.branoro.msmartsdk.common.datas.DataBodyDevAppliances;
import com.branoro.msmartsdk.common.datas.DataMessageAppliances;
import com.branoro.msmartsdk.common.datas.IDataBodyDevAppliances;
import com.branoro.msmartsdk.common.datas.IDataHeaderAppliances;

public class BodyManager
        implements IDataBodyDevAppliances, IDataHeaderAppliances
{
    /**
     * Returns a fresh instance on each call; being protected and non-static, it lets a subclass
     * supply its own device decoder for parse.
     */
    protected DevBodyManager getDevBodyManager()
    {
        return new DevBodyManager();
    }

    public byte[] parcel(DataMessageAppliances dataMessageA)
    {
        // Bodies of type DataBodyDevAppliances go to the device encoder, all others to the network
        // encoder.
        if(!(dataMessageA.mDataBody instanceof DataBodyDevAppliances))
            return NetBodyManager.parcel(dataMessageA);
        else
            return DevBodyManager.parcel(dataMessageA);
    }

    public DataBodyAppliances parse(DataMessageAppliances dataMessageA)
    {
        DataBodyAppliances dataBodyAppliances = null;
        switch(dataMessageA.mMessageType)
        {
            case -32736:
            case -32663:
            case 64:
            case 68:
            {
                dataBodyAppliances = getDevBodyManager().parse(dataMessageA);
                if(dataBodyAppliances != null)
                    dataMessageA.mDataBody = dataBodyAppliances;
                break;
            }

            case -32701:
            case -32664:
            case -32656:
            case -32646:
            case -32639:
            case -32638:
            case -32633:
            case -32632:
            case 122:
            {
                dataBodyAppliances = NetBodyManager.parse(dataMessageA);
                if(dataBodyAppliances != null)
                    dataMessageA.mDataBody = dataBodyAppliances;
                break;
            }

            default:
                break;
        }
        // Null when the type code is not listed or the decoder returned nothing; the message body
        // is then left as it was.
        return dataBodyAppliances;
    }
}
