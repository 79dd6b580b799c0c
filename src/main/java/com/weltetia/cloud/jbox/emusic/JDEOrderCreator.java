/*
 * Factory that Android calls to rebuild a JDEOrder through its Parcel constructor and to allocate
 * JDEOrder arrays.
 */
package com.weltetia.cloud.jbox.emusic;

import android.os.Parcel;
import android.os.Parcelable;

class JDEOrderCreator implements Parcelable.Creator<JDEOrder> {

    @Override
    public JDEOrder createFromParcel(Parcel source) {
        return new JDEOrder(source);
    }

    @Override
    public JDEOrder[] newArray(int size) {
        return new JDEOrder[size];
    }

}
