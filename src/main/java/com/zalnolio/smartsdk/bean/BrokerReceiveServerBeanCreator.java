/*
 * Rebuilds BrokerReceiveServerBean objects from a Parcel by calling its Parcel constructor, and
 * allocates typed arrays when lists of them are unparcelled.
 */
package com.zalnolio.smartsdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

class BrokerReceiveServerBeanCreator implements Parcelable.Creator<BrokerReceiveServerBean> {

    public BrokerReceiveServerBean createFromParcel(Parcel source) {
        return new BrokerReceiveServerBean(source);
    }

    public BrokerReceiveServerBean[] newArray(int size) {
        return new BrokerReceiveServerBean[size];
    }
}
