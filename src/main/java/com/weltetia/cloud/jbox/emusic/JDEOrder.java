/*
 * Holds one order: its id, a time string, and its songs, built from a JSONObjectProxy or restored
 * from a Parcel. parseResult turns a result page into a list of orders and stores the page's total
 * in the shared static count. Static helpers build the external cache directory and the file
 * extension used for cover image file names. Orders are equal when their orderId values are equal.
 */
package com.weltetia.cloud.jbox.emusic;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import com.weltetia.cloud.jbox.json.JSONArrayPoxy;
import com.weltetia.cloud.jbox.json.JSONObjectProxy;
import com.weltetia.cloud.jbox.log.JLog;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class JDEOrder implements Parcelable, Comparable<JDEOrder> {

    private static final String TAG = "JDEOrder";
    public static final String KEY_ORDER_ID = "orderId";
    public static final String KEY_ORDER_TIME = "created";

    /**
     * Null when the JSON lacks orderId; a Parcel round trip turns a null into 0.
     */
    public Long orderId;
    public String orderTime;

    /**
     * Stays null when the JSON has no "simpleOrderDetailLst" array, so readers must check before
     * iterating.
     */
    public ArrayList<JDESong> songs;

    /**
     * Overwritten by each parseResult call with the response's "count" value, and shared by all
     * instances.
     */
    public static int count = 0;

    public JDEOrder(JSONObjectProxy jsObject) {
        if (jsObject != null) {
            JLog.v(TAG, "JDEMusic : " + jsObject.toString());
            orderId = jsObject.getLongOrNull(KEY_ORDER_ID);
            orderTime = jsObject.getStringOrNull(KEY_ORDER_TIME);
            if (orderTime != null) {
                // Every "T" is replaced, not just the first: "aTbTc" becomes "a b c".
                orderTime = orderTime.replace("T", " ");
            }

            // A failure on any entry keeps the songs already added and drops the rest.
            try {
                JSONArrayPoxy jsonArray = jsObject.getJSONArrayOrNull("simpleOrderDetailLst");
                if (jsonArray != null) {
                    int size = jsonArray.length();
                    songs = new ArrayList<JDESong>();
                    for (int i = 0; i < size; i++) {
                        songs.add(new JDESong(jsonArray.getJSONObject(i)));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Builds temp dir + "cover-" + url.hashCode() + extension, for example
     * ".../cache/ebook/cover-<hash>.png" for "x/pic.png". Returns null when the directory is
     * unavailable. A url with no extension ends in the text "null".
     */
    private String formatCacheImgFileNamel(String url) {
        StringBuffer buffer = new StringBuffer();
        String ns = getDirTemporary();
        if (ns != null) {
            buffer.append(ns).append("cover-").append(url.hashCode())
                    .append(getExpandedName(url));
            return buffer.toString();
        }

        return null;
    }

    /**
     * 获取应用临时目录
     */
    public final static String getDirTemporary() {

        StringBuffer sBufferDirTemp = new StringBuffer();
        sBufferDirTemp.append(Environment.getExternalStorageDirectory());
        sBufferDirTemp.append("/");
        sBufferDirTemp.append("cache/ebook/");
        // Passing true creates the directory when needed; null comes back when storage is
        // unmounted or creation fails.
        if (isDirAvailable(sBufferDirTemp.toString(), true)) {
            return sBufferDirTemp.toString();
        }

        return null;
    }

    /**
     * 获取扩展名
     */
    public final static String getExpandedName(String filename) {
        if (filename != null) {
            int cursor = filename.lastIndexOf(".");
            if (cursor > 0) {
                return filename.substring(cursor);
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /*
     * 判断目录是否可用
     */
    public static boolean isDirAvailable(String path, boolean isCreate) {

        boolean res = false;
        if (isExternalStorageAvailable()) {
            File dir = new File(path);
            if (isCreate) {
                // If the first mkdirs returns false, it is called once more and that result is
                // used.
                res = dir.exists() ? true : (dir.mkdirs() ? true : dir.mkdirs());
            } else {
                res = dir.exists();
            }
        }
        return res;
    }

    /**
     * 判断存储卡是否可以用
     */
    public static final boolean isExternalStorageAvailable() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * 数据转换
     */
    public static final ArrayList<JDEOrder> parseResult(JSONObjectProxy result) {
        JLog.v(TAG, "result : " + result.toString());
        JSONArrayPoxy jsonArray = null;
        int size;
        ArrayList<JDEOrder> orders = null;
        try {
            // A JSONException here leaves orders null, so null is returned; one thrown later
            // returns the orders parsed so far.
            count = result.getInt("count");
            jsonArray = result.getJSONArrayOrNull("data");
            // A response without a "data" array returns null rather than an empty list.
            if (jsonArray == null) {
                return null;
            }
            size = jsonArray.length();
            orders = new ArrayList<JDEOrder>();
            for (int i = 0; i < size; i++) {
                JDEOrder order = new JDEOrder(jsonArray.getJSONObject(i));
                orders.add(order);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return orders;
    }

    public void request(JSONObject result) {
    }

    public JDEOrder(Parcel source) {
        JLog.v(TAG, "JDEOrder : " + source.toString());
        // Reads must follow the order writeToParcel uses: songs, then id, then time.
        songs = source.createTypedArrayList(JDESong.CREATOR);
        orderId = source.readLong();
        orderTime = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // A null orderId gives 31*1+0 = 31; equals likewise treats two null ids as equal.
        result = prime * result + ((orderId == null) ? 0 : orderId.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        JDEOrder other = (JDEOrder) obj;
        if (orderId == null) {
            if (other.orderId != null)
                return false;
        } else if (!orderId.equals(other.orderId))
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "JDBook [ orderId=" + orderId + ", orderId=" + orderId + ", orderTime="
                + orderTime + "]";
    }

    @Override
    public int compareTo(JDEOrder another) {
        return 0;
    }

    public String getSize() {
        return null;
    }

    public static final Parcelable.Creator<JDEOrder> CREATOR = new JDEOrderCreator();

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        JLog.v(TAG, "writeToParcel : " + dest.toString());
        dest.writeTypedList(songs);
        // A null id is written as 0, so the restored order has orderId 0 and no longer equals its
        // source.
        dest.writeLong(orderId != null ? orderId : 0L);
        dest.writeString(orderTime);
    }

}
