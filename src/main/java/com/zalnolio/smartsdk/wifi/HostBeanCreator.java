/*
 * Rebuilds HostBean objects from a Parcel: createFromParcel hands the parcel to the
 * HostBean(Parcel) constructor and newArray allocates a typed HostBean array of the given size.
 */
package com.zalnolio.smartsdk.wifi;

import android.os.Parcel;
import android.os.Parcelable;

@SuppressWarnings("rawtypes")
class HostBeanCreator implements Parcelable.Creator
{
    public HostBean createHost(Parcel parcel)
    {
        return new HostBean(parcel);
    }

    public HostBean[] newHostArray(int size)
    {
        return new HostBean[size];
    }

    @Override
    public Object createFromParcel(Parcel parcel)
    {
        return HostBeanCreator.this.createHost(parcel);
    }

    @Override
    public Object[] newArray(int size)
    {
        return HostBeanCreator.this.newHostArray(size);
    }
}
