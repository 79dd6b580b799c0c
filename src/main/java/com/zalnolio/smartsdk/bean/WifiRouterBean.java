/*
 * Holds one Wi-Fi network's description so it can move between Android components as a Parcelable:
 * network type, band, SSID, key management, IP address, signal strength as rssi and bars, a
 * security type, and four flags about the SSID and address. Values are set through the setters or
 * read back from a Parcel. writeToParcel and the Parcel constructor must stay in step, and CREATOR
 * is how Android rebuilds copies. Two untyped lists travel at the end of the parcel, after the
 * flags.
 */
package com.zalnolio.smartsdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalnolio.smartsdk.utils.Logger;

import java.util.List;

/**
 * WIFI Data entity name, address, password, type, etc.
 */
public class WifiRouterBean implements Parcelable {

    /**
     * Android finds this field by name when unparcelling; it calls the Parcel constructor.
     */
    public static final Creator<WifiRouterBean> CREATOR =
            new WifiRouterBeanCreator();
    private String networkType;
    private String band;
    private String ssid;
    private String keyManagement;
    /**
     * rssi and signalBars are stored as given; nothing here derives one from the other.
     */
    private int rssi;
    private int signalBars;
    private boolean nonAlphanumericSsid;
    private boolean classCAddress;
    private boolean longSsid;
    private boolean hidden;
    private String ipAddress;
    private int securityType;
    private Logger logger = Logger.getInstance();

    public WifiRouterBean() {
    }

    /**
     * Reads must match writeToParcel field for field. The booleans come back as non-zero bytes, in
     * the order nonAlphanumericSsid, longSsid, hidden, classCAddress, which differs from the
     * field declaration order.
     */
    public WifiRouterBean(Parcel source) {
        // The strings come first, in writeToParcel's order: networkType, band, ssid,
        // keyManagement, ipAddress.
        networkType = source.readString();
        band = source.readString();
        ssid = source.readString();
        keyManagement = source.readString();
        ipAddress = source.readString();
        // Then the three ints, in the order rssi, signalBars, securityType.
        rssi = source.readInt();
        signalBars = source.readInt();
        securityType = source.readInt();
        nonAlphanumericSsid = source.readByte() != 0;
        longSsid = source.readByte() != 0;
        hidden = source.readByte() != 0;
        classCAddress = source.readByte() != 0;
        // The two lists come last, matching the final two writeList calls.
        source.readList(secondList, List.class.getClassLoader());
        source.readList(thirdList, List.class.getClassLoader());
    }

    public int getSignalBars() {
        return signalBars;
    }

    public String getSsid() {
        return ssid;
    }

    public String getBand() {
        return band;
    }

    public String getKeyManagement() {
        return keyManagement;
    }

    public String getNetworkType() {
        return networkType;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public int getRssi() {
        return rssi;
    }

    public int getSecurityType() {
        return securityType;
    }

    public boolean isNonAlphanumericSsid() {
        return nonAlphanumericSsid;
    }

    public boolean isClassCAddress() {
        return classCAddress;
    }

    public boolean isLongSsid() {
        return longSsid;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setBand(String band) {
        this.band = band;
    }

   public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

   public void setLongSsid(boolean longSsid) {
        this.longSsid = longSsid;
    }

    public void setKeyManagement(String keyManagement) {
        this.keyManagement = keyManagement;
    }

   public void setSignalBars(int signalBars) {
        this.signalBars = signalBars;
    }

   public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public void setSecurityType(int securityType) {
        this.securityType = securityType;
    }

    public void setClassCAddress(boolean classCAddress) {
        this.classCAddress = classCAddress;
    }

    public void setNonAlphanumericSsid(boolean nonAlphanumericSsid) {
        this.nonAlphanumericSsid = nonAlphanumericSsid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * The field order here defines the parcel layout that the Parcel constructor reads back; any
     * new field must be added at the same position on both sides.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(networkType);
        dest.writeString(band);
        dest.writeString(ssid);
        dest.writeString(keyManagement);
        dest.writeString(ipAddress);
        dest.writeInt(rssi);
        dest.writeInt(signalBars);
        dest.writeInt(securityType);
        // Each boolean is written as one byte, 1 for true and 0 for false, because the reader
        // treats any non-zero byte as true.
        dest.writeByte((byte) (nonAlphanumericSsid ? 1 : 0));
        dest.writeByte((byte) (longSsid ? 1 : 0));
        dest.writeByte((byte) (hidden ? 1 : 0));
        dest.writeByte((byte) (classCAddress ? 1 : 0));
        dest.writeList(secondList);
        dest.writeList(thirdList);
    }

    /**
     * Sent as the last two parcel entries; no accessor in this class exposes them.
     */
    private List secondList;
    private List thirdList;
}
