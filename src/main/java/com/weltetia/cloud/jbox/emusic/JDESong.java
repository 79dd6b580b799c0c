/*
 * Holds one song line of an order, read from a JSONObjectProxy with the KEY_ constants or restored
 * from a Parcel. JDEOrder builds its songs list from these.
 */
package com.weltetia.cloud.jbox.emusic;

import android.os.Parcel;
import android.os.Parcelable;

import com.weltetia.cloud.jbox.json.JSONObjectProxy;
import com.weltetia.cloud.jbox.log.JLog;

public class JDESong implements Parcelable, Comparable<JDEOrder> {

    private static final String TAG = "ESong";

    public static final String KEY_MUSIC_ID = "itemId";
    public static final String KEY_TYPE = "type";
    public static final String KEY_MUSIC_NAME = "itemName";
    public static final String KEY_MUSIC_URL = "imagePath";
    public static final String KEY_PRICE = "jdPrice";
    public static final String KEY_CREATED_TIME = "created";
    public static final String KEY_MODFIED_TIME = "modified";
    /**
     * JSON key that is read into singerName.
     */
    public static final String KEY_SINGER = "zhName";//歌手名

    public Long musicId;
    public String musicName;
    public String singerName;
    public String imgUrl;
    public Double price;
    public Integer type;

    /**
     * Any key absent from the JSON leaves its field null.
     */
    public JDESong(JSONObjectProxy jsObject) {
        if (jsObject != null) {
            JLog.v(TAG, "JDEMusic : " + jsObject.toString());
            musicId = jsObject.getLongOrNull(KEY_MUSIC_ID);
            musicName = jsObject.getStringOrNull(KEY_MUSIC_NAME);
            imgUrl = jsObject.getStringOrNull(KEY_MUSIC_URL);
            price = jsObject.getDoubleOrNull(KEY_PRICE);
            singerName = jsObject.getStringOrNull(KEY_SINGER);
            type = jsObject.getIntOrNull(KEY_TYPE);
        }
    }

    public JDESong(Parcel source) {
        JLog.v(TAG, "JDEMusic : " + source.toString());
        // The read order must match writeToParcel exactly: id, name, image, price, type, then
        // singer.
        musicId = source.readLong();
        musicName = source.readString();
        imgUrl = source.readString();
        price = source.readDouble();
        type = source.readInt();
        singerName = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "ESong musicId=" + musicId + ", musicName=" + musicName + ", imgUrl=" + imgUrl
                + ", price=" + price + ", type=" + type + "]";
    }


    @Override
    public int compareTo(JDEOrder another) {
        return 0;
    }

    /**
     * Used by Android and by JDEOrder's createTypedArrayList to rebuild each song.
     */
    public static final Parcelable.Creator<JDESong> CREATOR = new JDESongCreator();

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        JLog.v(TAG, "writeToParcel : " + dest.toString());
        // Null numbers are written as 0, 0.0 and 0, so a restored song reports zeros instead of
        // null for a missing id, price or type.
        dest.writeLong(musicId != null ? musicId : 0L);
        dest.writeString(musicName);
        dest.writeString(imgUrl);
        dest.writeDouble(price != null ? price : 0d);
        dest.writeInt(type != null ? type : 0);
        dest.writeString(singerName);
    }

}
