/*
 * Rebuilds WifiRouterBean objects from a Parcel through its Parcel constructor and sizes typed
 * arrays for unparcelling.
 */
package com.zalnolio.smartsdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

class WifiRouterBeanCreator implements Parcelable.Creator<WifiRouterBean> {

    public WifiRouterBean createFromParcel(Parcel source) {
        return new WifiRouterBean(source);
    }

    public WifiRouterBean[] newArray(int size) {
        return new WifiRouterBean[size];
    }
}
