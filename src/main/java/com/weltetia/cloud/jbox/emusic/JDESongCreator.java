/*
 * Factory that Android calls to rebuild a JDESong through its Parcel constructor and to allocate
 * JDESong arrays.
 */
package com.weltetia.cloud.jbox.emusic;

import android.os.Parcel;
import android.os.Parcelable;

class JDESongCreator implements Parcelable.Creator<JDESong> {

    @Override
    public JDESong createFromParcel(Parcel source) {
        return new JDESong(source);
    }

    @Override
    public JDESong[] newArray(int size) {
        return new JDESong[size];
    }

}
