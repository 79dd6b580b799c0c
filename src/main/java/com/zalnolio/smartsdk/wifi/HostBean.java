package com.zalnolio.smartsdk.wifi;

import android.os.Parcel;

public class HostBean
{
    public HostBean(Parcel parcel)
    {
    }
}
